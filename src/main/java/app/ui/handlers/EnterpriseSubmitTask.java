/*
 * Builds an enterprise application as a JSON body from form values, posts it through MallApi and
 * reports back to the activity with runOnUiThread. The four required fields are always written,
 * while the six optional ones are added only when non-empty. A completed post is handed to
 * EnterpriseApplyCallback with action 0, and any exception is handed to ActivityCallback with code
 * 19.
 */
package app.ui.handlers;

import app.mall.ApiResult;
import app.mall.MallApi;
import app.mall.SessionTokenCache;
import app.runner.ActivityCallback;

import com.raldevan.app.ui.EnterpriseApplyActivity;

import org.json.JSONObject;

public final class EnterpriseSubmitTask implements Runnable {

	@Override
	public final void run() {
		final String[] types = EnterpriseApplyActivity.enterpriseTypes;
		final EnterpriseApplyActivity activity = this.activity;
		activity.getClass();
		try {
			final JSONObject payload = new JSONObject();
			payload.put("enterpriseType", this.enterpriseType);
			payload.put("companyName", this.companyName);
			payload.put("contactName", this.contactName);
			payload.put("contactPhone", this.contactPhone);
			// Optional values call isEmpty directly, so a null one throws inside the try and is
			// reported as a failure; an empty one leaves its key out of the body.
			if (!this.legalName.isEmpty()) {
				payload.put("legalName", this.legalName);
			}
			if (!this.licenseNo.isEmpty()) {
				payload.put("licenseNo", this.licenseNo);
			}
			if (!this.legalPerson.isEmpty()) {
				payload.put("legalPerson", this.legalPerson);
			}
			if (!this.businessAddress.isEmpty()) {
				payload.put("businessAddress", this.businessAddress);
			}
			if (!this.userRemark.isEmpty()) {
				payload.put("userRemark", this.userRemark);
			}
			if (!this.licenseImageUrl.isEmpty()) {
				payload.put("licenseImageUrl", this.licenseImageUrl);
			}
			// The session token is read from SessionTokenCache at the moment of the call, together
			// with a fixed failure message for MallApi.
			final ApiResult result = MallApi.postForObject("/mall/mini/enterprise/apply/submit", SessionTokenCache.getSessionToken(activity), "提交失败", payload);
			activity.runOnUiThread(new EnterpriseApplyCallback(activity, result, 0));
		} catch (Exception e) {
			// JSON, network and null-field exceptions all end here and reach the UI thread as code
			// 19.
			activity.runOnUiThread(new ActivityCallback(activity, 19, e));
		}
	}

	public final EnterpriseApplyActivity activity;

	public final String enterpriseType;

	public final String companyName;

	public final String contactPhone;

	public final String legalName;

	public final String licenseImageUrl;

	public final String userRemark;

	public final String businessAddress;

	public final String legalPerson;

	public final String licenseNo;

	public final String contactName;

	/**
	 * Parameter order differs from field order: callers pass contactName before contactPhone, then
	 * legalName, licenseNo, legalPerson, businessAddress, userRemark and licenseImageUrl.
	 */
	public EnterpriseSubmitTask(final EnterpriseApplyActivity activity, final String enterpriseType, final String companyName, final String contactName, final String contactPhone, final String legalName, final String licenseNo, final String legalPerson, final String businessAddress, final String userRemark, final String licenseImageUrl) {
		this.activity = activity;
		this.enterpriseType = enterpriseType;
		this.companyName = companyName;
		this.contactName = contactName;
		this.contactPhone = contactPhone;
		this.legalName = legalName;
		this.licenseNo = licenseNo;
		this.legalPerson = legalPerson;
		this.businessAddress = businessAddress;
		this.userRemark = userRemark;
		this.licenseImageUrl = licenseImageUrl;
	}

}
