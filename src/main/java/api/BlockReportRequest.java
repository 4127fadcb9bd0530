/*
 * Holds the fields of one report request. It is filled through the nested Builder and read
 * directly by BlockReportApi.submitRequest.
 */
package api;

public class BlockReportRequest {

    public String target;
    public String returnUrl;
    public String reason;
    public String ref;
    public String refId;
    /**
     * A boxed Boolean, so null can mean "not given"; sendReport then omits the block parameter.
     */
    public Boolean block;

    public Boolean getBlock() {
        return block;
    }

    public String getTarget() {
        return target;
    }

    public static class Builder {
        /**
         * Each Builder owns one request, and build returns that same object. Setters called after
         * build still change the returned request, and building twice yields one shared instance.
         */
        public BlockReportRequest request = new BlockReportRequest();

        public Builder setTarget(String target) {
            request.target = target;
            return this;
        }

        public Builder setReturnUrl(String returnUrl) {
            request.returnUrl = returnUrl;
            return this;
        }

        public Builder setReason(String reason) {
            request.reason = reason;
            return this;
        }

        public Builder setBlock(Boolean block) {
            request.block = block;
            return this;
        }

        public Builder setRef(String ref) {
            request.ref = ref;
            return this;
        }

        public Builder setRefId(String refId) {
            request.refId = refId;
            return this;
        }

        public BlockReportRequest build() {
            return request;
        }

    }

}
