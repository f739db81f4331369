/*
 * Shows the picture at the path the launching intent carries and lets the user share it. The
 * picture is decoded once into the image view. Each press of the share button wraps that same file
 * in a FileProvider content URI and offers it as a JPEG through a chooser.
 */
package com.belvotia.neoneffect;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows a saved picture (its absolute path in the extra "saved_path") and shares it.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The launching intent must carry this extra, because File throws a NullPointerException
        // for a null path. The final local is the file the click handler later shares.
        final File file = new File(getIntent().getStringExtra("saved_path"));
        ((ImageView) findViewById(R.id.iv_saved)).setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        findViewById(R.id.b_shareSaved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider", file);
                // The read grant lets the receiving app open the content URI without any storage
                // permission of its own.
                Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
