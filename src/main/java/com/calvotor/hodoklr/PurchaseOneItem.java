package com.calvotor.hodoklr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.iap.sample.helper.SamsungIapHelper;
import com.sec.android.iap.sample.vo.PurchaseVO;

/**
 * An activity for payment processing.
 * Reports the outcome of the purchase to the calling activity.
 */
public class PurchaseOneItem extends Activity implements SamsungIapHelper.OnInitIapListener{
	// Tag for debugging
    private static final String TAG = PurchaseOneItem.class.getSimpleName();
    
    // ID of items to purchase
    private String mItemGroupId = null;
    private String mItemId = null;
    
    // IAP Mode
    private SamsungIapHelper mSamsungIapHelper = null;
    private int mIapMode = 0;
    
    public void SetResult(int iResult)
    {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("result",iResult);
		PurchaseOneItem.this.setResult(RESULT_OK,returnIntent);     
		Log.i("PurchaseOneItem","Activity SamsungInAppPurchase SetResult -----> PurchaseOneItem : "+iResult );
    }
	
    /**
     * onCreate() activity event
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Get parameters of item from the main activity
        Intent intent = getIntent();
        
        if(intent == null || intent.getExtras() == null ||
                !intent.getExtras().containsKey("ItemGroupId") ||
                !intent.getExtras().containsKey("ItemId") ||
                !intent.getExtras().containsKey("IapMode")) {
            // The activity was invoked not by in_app purchase library,
            // Invalid data
    		Toast.makeText(this, R.string.invalid_activity_params, Toast.LENGTH_LONG).show();
            finish();
        } else {
            Bundle bundle = intent.getExtras();
            mItemGroupId = bundle.getString("ItemGroupId");
            mItemId = bundle.getString("ItemId");
            mIapMode = bundle.getInt("IapMode");
        }
        
        mSamsungIapHelper = SamsungIapHelper.getInstance(this, mIapMode);
        // Set IAP helper listeners
        mSamsungIapHelper.setOnInitIapListener(this);
        
        // Check if Samsung IAP package is installed
        if(true == mSamsungIapHelper.isInstalledIapPackage(this)) {
            // Samsung IAP package is installed
            // Check if installed Samsung IAP package is valid
            if(true == mSamsungIapHelper.isValidIapPackage(this)) {
                // Check the Samsung account before binding the IAP service
                mSamsungIapHelper.showProgressDialog(this);
                mSamsungIapHelper.startAccountActivity(this);
            } else {
                mSamsungIapHelper.showIapDialog(this, getString(R.string.in_app_purchase),
                        getString(R.string.invalid_iap_package), true, null);
                SetResult(2);
            }
        } else {
            // No Samsung IAP package is installed
            // Show dialog to install Samsung IAP package
            mSamsungIapHelper.installIapPackage(this);
            SetResult(2);
        }
    }
    
    /**
     * Bind IAP service
     */
    public void bindIapService() {
        mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
            public void onBindIapFinished(int errorCode) {
                switch(errorCode) {
                case 0:
                    mSamsungIapHelper.safeInitIap(PurchaseOneItem.this);
                    break;
                default:
                    mSamsungIapHelper.dismissProgressDialog();
                    mSamsungIapHelper.showIapDialog(PurchaseOneItem.this,
                            getString(R.string.in_app_purchase),
                            getString(R.string.msg_iap_service_bind_failed), true, null);
                    SetResult(2);
                    break;
                }
            }
        });
    }
    
    /**
     * onActivityResult() event
     * It is called when Samsung account server created a new account or verified information of an old account.
     * It is called when payment of order is completed.
     */    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
        // When Samsung account server created new account or
        // verified information of old account is completed
        case 494150002:
            if(RESULT_OK == resultCode) {
                bindIapService();
            } else if(RESULT_CANCELED == resultCode) {
                mSamsungIapHelper.dismissProgressDialog();
                // Show dialog to inform users IAP is not available.
                mSamsungIapHelper.showIapDialog(this,
                        getString(R.string.dlg_title_samsungaccount_authentication),
                        getString(R.string.msg_authentication_has_been_cancelled),
                        true, null);
                SetResult(2);
            }
            break;
            
        // Start payment
        case 494150001:
            if(null != data) {
                Bundle extras = data.getExtras();
                    
                String resultObject = null;
                String thirdPartyName = null;
                int statusCode = 1;
                String errorString = "";
                String itemId = null;
                
                if(null != extras) {
                    thirdPartyName = extras.getString("THIRD_PARTY_NAME");
                    statusCode = extras.getInt("STATUS_CODE");
                    errorString = extras.getString("ERROR_STRING");
                    itemId = extras.getString("ITEM_ID");
                } else {
                    mSamsungIapHelper.showIapDialog(this, getString(R.string.dlg_title_payment_error),
                            getString(R.string.msg_payment_was_not_processed_successfully), true, null);
                }
                
                if(RESULT_OK == resultCode) {
                    // Get result
                    if(0 == statusCode) {
                        resultObject = extras.getString("RESULT_OBJECT");
                        
                        PurchaseVO purchaseVo = new PurchaseVO(resultObject);
                        
                        // Verify purchase result
                        mSamsungIapHelper.verifyPurchaseResult(this, purchaseVo);
                        SetResult(1);
                    } else {
                        mSamsungIapHelper.showIapDialog(this, getString(R.string.dlg_title_payment_error),
                                errorString, true, null);
                    	SetResult(3);
                    }
                } else if(RESULT_CANCELED == resultCode) {
                    mSamsungIapHelper.showIapDialog(this, getString(R.string.dlg_title_payment_cancelled),
                            getString(R.string.dlg_msg_payment_cancelled), true, null);
                    SetResult(2);
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Initializing IAP is succeeded. 
     */
    @Override
    public void onSucceedInitIap() {
        mSamsungIapHelper.dismissProgressDialog();
        // Start purchase procedure
        mSamsungIapHelper.startPurchase(this, 494150001, mItemGroupId, mItemId);
    }
    
    /**
     * onDestroy() activity event
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null != mSamsungIapHelper) {            
            mSamsungIapHelper.stopRunningTask();
        }
    }
}
