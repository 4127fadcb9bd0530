/*
 * Sends a user report, optionally with a block flag, to the report endpoint for a target through
 * an ApiClient. All three public entry points end in sendReport. submit uses
 * ApiClient2.getInstance() as the client and goes through submitRequest, which unpacks a
 * BlockReportRequest field by field. reportUser passes a null refId, so its requests never carry
 * ref_id.
 */
package api;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import network.ApiClient;
import network.ApiRequests;
import network.ApiClient2;

public abstract class BlockReportApi {



    public static void sendReport(
            ApiClient api,
            final String target,
            final String returnUrl,
            final String reason,
            final Boolean block,
            final String ref,
            final String refId,
            ApiRequests.ResponseListener listener
    ) {
        // "report" is always "1". reason, return_url and ref are put in even when they are null,
        // while block and ref_id are added only when set.
        Map<String, String> params = new HashMap<>();
        params.put("report", "1");
        params.put("reason", reason);
        params.put("return_url", returnUrl);
        params.put("ref", ref);

        // block is a boxed Boolean, so null leaves the parameter out. Otherwise it is sent as
        // "true" or "false".
        if (block != null) params.put("block", String.valueOf(block));
        // TextUtils.isEmpty treats null and "" alike, so both omit ref_id.
        if (!TextUtils.isEmpty(refId)) params.put("ref_id", refId);

        // target is appended to the path as given; for example, target "42" gives
        // userreport/block_report/42.
        api.request(1, "userreport/block_report/" + target, params, listener);
    }

    public static void submit(BlockReportRequest request, ApiRequests.ResponseListener listener) {
        ApiClient api = ApiClient2.getInstance();
        submitRequest(api, request, listener);
    }

    public static void submitRequest(ApiClient api, BlockReportRequest request, ApiRequests.ResponseListener listener) {
        sendReport(api,request.target,request.returnUrl,request.reason,request.block,request.ref,request.refId,listener);
    }

    public static void reportUser(
            final ApiClient api,
            final String target,
            final String returnUrl,
            final String reason,
            final Boolean block,
            final String ref,
            ApiRequests.ResponseListener listener
    ) {
        sendReport(api,target,returnUrl,reason,block,ref,null,listener);
    }

}
