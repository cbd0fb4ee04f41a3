// Stand-in for the WeChat SDK: the handler that IWXAPI.handleIntent answers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
