/*
 * Final builder that binds RequestBuilderBase's self type to itself and adds no members.
 */
package unnamed;

public final class RequestBuilder<TranscodeType>
    extends RequestBuilderBase<
        RequestBuilder<TranscodeType>, TranscodeType> {
}
