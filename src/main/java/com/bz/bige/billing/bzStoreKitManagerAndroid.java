/*
 * Runs Google Play in-app purchases for the native engine through IabHelper and reports each
 * outcome back through bigeJNI. initStoreKit must run first: it sets up the helper, seeds
 * request_order, and consumes any owned purchase of a SKU registered with addAvaiableSku.
 * requestPurchase records the SKU and a fresh code_receipt, then launches the purchase flow, whose
 * result must reach the helper through onActivityResult. A purchase with a matching payload is
 * consumed, and a consumed purchase of the requested SKU is then checked by POSTing its receipt to
 * receiptCheckURL. Listener callbacks store item, message and code in shared fields that Runnables
 * queued on the GL view read later.
 */
package com.bz.bige.billing;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.bz.bige.BigeMain;
import com.bz.bige.bigeJNI;
import com.bz.bige.billing.util.IabHelper;
import com.bz.bige.billing.util.IabResult;
import com.bz.bige.billing.util.Inventory;
import com.bz.bige.billing.util.Purchase;
import com.bz.bige.bzStoreKitManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

public class bzStoreKitManagerAndroid extends bzStoreKitManager {
    // Debug tag, for logging
    static final String TAG = "bzStoreKitManagerAndroid";

    
    /**
     * initStoreKit throws while this still holds its default text, so setPublicyKey must be called
     * before it.
     */
    static String base64EncodedPublicKey ="CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";
    public static void setPublicyKey(String key){
    	base64EncodedPublicKey = key;
    }
    

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;
    private Activity   mActivity=null;
    private IabHelper mHelper;

   
    /**
     * Set only after billing setup succeeds; isCanUseStore reports it.
     */
    private boolean mIsCanUseStorekit=false;
    /**
     * SKUs whose owned purchases are consumed after the inventory query at setup; duplicates are
     * kept as added.
     */
    private List<String> avaiableSku=new ArrayList<String>();


    /** Builds the developer payload for a purchase of the given item. */
    private String getPayload(String itemID){
    	// Joins SKU, request_order and the XOR-masked code_receipt with semicolons; for example
    	// item "gem", request_order 42 and code_receipt 100 give "gem;42;6903".
    	return itemID+";"+this.request_order+";"+((this.code_receipt^6803));
    }
    /**
     * Rebuilds the payload from the current request_order and code_receipt, so a purchase passes
     * only while those fields still hold the values set when its flow was launched; a null
     * purchase fails.
     */
    private boolean verifyDeveloperPayload(Purchase p) {
		if(p==null)
			return false;
        String payload = p.getDeveloperPayload();
        String itemID =p.getSku();
        if(getPayload(itemID).equals(payload))
        	return true;
        this.addLog(itemID,"payload fail"+payload,-98,false,""+p.getPurchaseTime());
        return false;
    }

    /**
     * Seeded at setup with a value in 0..99 and raised by one on each purchase request.
     */
    private int request_order=0;
    
    public bzStoreKitManagerAndroid(BigeMain mainActivity, GLSurfaceView view) {
		super(mainActivity, view);
		mActivity = (Activity)mainActivity;
    }

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,Inventory inventory) {
			// Ignores results that arrive after onDestroy cleared mHelper.
			if (mHelper == null) return;
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result);
				return;
			}
			// consume any owned purchase of a restorable item
			for(String sku : avaiableSku)
			{
				// Each owned purchase of a registered SKU is consumed asynchronously, and its
				// result goes to mConsumeFinishedListener.
				if(inventory.getPurchase(sku)!=null)
				try {
					mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
				}
			}
		}
	};
    
    
	/**
	 * Shared with the Runnables queued on the GL thread, which read these fields when they run
	 * rather than capturing values at queue time.
	 */
	String _itemId;
	int _quantity;
	String _msg;
	int errorCode1;
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		
		
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			
	        _quantity=1;
			String bDate = "";
			if(purchase==null){
				// Without a purchase object the item falls back to the SKU last requested.
				_itemId =_sku;
			}
			else{
				_itemId =purchase.getSku();
				bDate = purchase.getPurchaseTime()+"";
			}
			
			// On failure the native side gets the result message prefixed with "r:" and the
			// billing response code.
			if (result.isFailure()) {
				result.getResponse();
				complain("Error purchasing: " + result);
				_msg ="r:"+ result.getMessage(); 
		    	errorCode1 =result.getResponse();
		    	mGLview.queueEvent(new Runnable() {
		            @Override
		            public void run() {
		            	bigeJNI.nativeOnPurchaseError(_itemId, _quantity,_msg, "", errorCode1,0);
		            }
		        });
		    	addLog(_itemId, _msg,errorCode1, false, bDate);
			}
			else if(!verifyDeveloperPayload(purchase)) {
				_msg ="r:"+ result.getMessage();
		    	errorCode1 =result.getResponse();
		    	mGLview.queueEvent(new Runnable() {
		            @Override
		            public void run() {
		            	bigeJNI.nativeOnPurchaseError(_itemId, _quantity,_msg, "", errorCode1,0);
		            }
		        });
		    	addLog(_itemId, _msg,errorCode1, false, bDate);
				return;
			}
			else {
				try {
					// A purchase whose payload matches is consumed at once; the receipt check
					// happens only after consumption.
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
				}
			}
			
		}
		
		
	};

	


	/**
	 * Drawn fresh in 0..998 by each requestPurchase; it feeds both the payload and the check on
	 * the server reply.
	 */
	int code_receipt=-1;
	
	

    ///////////////////////////
    // Order Consume		 //
    ///////////////////////////
    
	private String _sku;
	/**
	 * Purchase time of the consumed purchase, or empty when there is none.
	 */
	private String _billingDate="";
	private Purchase _purchase;
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
    		new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	_quantity=1;
        	_billingDate ="";
        	// A null purchase is reported with item "error", and with code -99 and message
        	// "r:null" when the result is also null.
        	if(purchase==null){

        		_itemId ="error";
    			if(result==null){
    				errorCode1=-99;
    				_msg ="r:null";
    			}
    			else{
	    			errorCode1=result.getResponse();
	    			_msg ="r:"+ result.getMessage();
    			}

        		 mGLview.queueEvent(new Runnable() {
     	            @Override
     	            public void run() {
     	            	bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "", errorCode1,0);
     	            }
     	        });
        		addLog(_itemId, _msg,errorCode1, false,_billingDate);
        		return;
        	}
        	_billingDate =""+purchase.getPurchaseTime();
        	_itemId =purchase.getSku();
        	_msg ="r:"+ result.getMessage(); 
	    	errorCode1 =result.getResponse();

			// Kept in a field so the queued receipt check can read its JSON and signature later.
			_purchase = purchase;
			// Only a successful consume of the SKU last passed to requestPurchase goes on to the
			// server check; any other, including restored items of other SKUs, is reported as an
			// error.
			if (result.isSuccess()&&_itemId.equals(_sku)) {
				mGLview.queueEvent(new Runnable() {
		            @Override
		            public void run() {
		            	
		            	
		            	StringBuffer strBuf = null;
				    	
					    if (true) {
				    		
				    		// Builds a URL-encoded form body with the receipt JSON, its signature,
				    		// code_receipt, an empty user_id, the device UUID and the country
				    		// code.
				    		String uuid = mAppMain.getOesRoot().getUUID();
				    		String countryCode = mAppMain.getOesRoot().getCountryCode();
				    		try {
				    			strBuf = new StringBuffer();
						        strBuf.append("receipt=");
						        strBuf.append(URLEncoder.encode(_purchase.getOriginalJson(), "UTF-8"));
		
						        strBuf.append("&sig=");
					            strBuf.append(URLEncoder.encode(_purchase.getSignature(), "UTF-8"));					            		           
						        
						        strBuf.append("&c=");
					            strBuf.append(code_receipt);
					            
					            strBuf.append("&user_id=");
					            
					            strBuf.append("");
					            
					            strBuf.append("&uuid=");
		
					            strBuf.append(uuid);
					            
					            strBuf.append("&lang=");
		
					            strBuf.append(countryCode);
		
					            strBuf.append("&sb=");
					            strBuf.append("false");
		
					    	} 
					    	catch (UnsupportedEncodingException e) {
		
					    	}
					    }
				    	
				    	
				    	// This blocking POST runs inside the queued event, on the GL thread.
				    	String response = mAppMain.getOesRoot().connectHttpServerAndReceiveStringViaPost(receiptCheckURL, strBuf.toString(), true);
				    	
				    	
				    	// expected response: "ok:<code derived from code_receipt>"
				    	StringTokenizer tk = new StringTokenizer(response, ":");
				        // The reply is split on colons: status becomes 1 only if the first token
				        // is "ok", and a second token resets it to 0 unless it parses to the
				        // integer derived from code_receipt below; a reply of just "ok" leaves
				        // status at 1.
				        int status = 0;
				        for (int i = 0; tk.hasMoreTokens(); i++) {
				            String s = tk.nextToken();
				            if (i == 0) {// first
				                if (s.equals("ok"))
				                    status = 1;
				                else
				                    status = 0;
				            } else if (i == 1) {// second
				                try {
				                	int s1=Integer.valueOf(s).intValue();
					                int code =((((code_receipt^5023)*29))^(7963))+228;
				            		if(s1!=code){
				            			status=0;
				            		}
								}
								catch (Exception ex) {
									status=0;
								}
				                
				            }
				        }
			            
			            // Both outcomes go to native code directly, since this already runs on the
			            // GL thread; a failed check uses code -1818 and includes the raw reply.
			            if(status==1){
			            	bigeJNI.nativeOnPurchaseStateChange(0, _itemId, _quantity);
			            	addLog(_itemId,_msg, 0, true,_billingDate);
			            }
			            else
			            {
			            	_msg = "fail receip="+response;
		            		bigeJNI.nativeOnPurchaseError(_itemId, _quantity, _msg, "", -1818,0);
		            		addLog(_itemId, _msg,0, false,_billingDate);
			            }

		            }
		        });				
			}
			else{
	        	mGLview.queueEvent(new Runnable() {
		            @Override
		            public void run() {
		            	bigeJNI.nativeOnPurchaseError(_itemId, _quantity,_msg, "", errorCode1,0);
		            }
		        });
	        	addLog(_itemId, _msg,errorCode1, false,_billingDate);
			}
        }                 
    };
    
    
    //////////////////////
    //Log				//
    ////////////////////
    private List<String> recepit_msg=new ArrayList<String>();
    private void addLog(String itemid,String _msgRecepit,int errorCode,boolean success,String billingDate){
    }
    
    //////////////////////
    //Event from java	//
    ////////////////////
    
	@Override
	public void initStoreKit() {
		if(base64EncodedPublicKey.contains("CONSTRUCT_YOUR")){
            throw new RuntimeException("Please put your app's public key in MainActivity.java. See README.");
        }
        // Re-initialising disposes any previous helper so only one stays active.
        if(mHelper!=null){       		
        	mHelper.disposeWhenFinished();
            mHelper = null;
        }
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        // debug logging disabled
        mHelper.enableDebugLogging(false,this.TAG);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener(){
			public void onIabSetupFinished(IabResult result){
		        if (!result.isSuccess()) {
		            complain("Problem setting up in-app billing: " + result);
		            return;
		        }
		        // Have we been disposed of in the meantime? If so, quit.
	            if (mHelper == null) return;
	            mIsCanUseStorekit=true;      
        		Random rn = new SecureRandom();
        		
        		// Seeds the order counter in 0..99 before any purchase, so payloads differ between
        		// sessions.
        		request_order=rn.nextInt(100);
	            
	            //check purchase
	            try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IabHelper.IabAsyncInProgressException e) {
				}
		    }
		});
	}
	private void complain(String message) {
        Log.e(TAG, "Error: " + message);
    }
	/**
	 * Registers a SKU for consumption at the next inventory query, so it must be called before
	 * initStoreKit.
	 */
	public void addAvaiableSku(String _skuAlloweRestore){
		avaiableSku.add(_skuAlloweRestore);
	}
	public void clearAvaiableSku(){
		avaiableSku.clear();
	}
	
	
	
    @Override
	public void onStart() {
		
	}
    
	@Override
	public void onStop() {
	}
    
	@Override
	public void onDestroy()
	{
        // Clearing mHelper makes pending listener callbacks and onActivityResult return early.
        if (mHelper != null) mHelper.disposeWhenFinished();
        mHelper = null;
	}
	@Override
	public boolean isCanUseStore() {
		return mIsCanUseStorekit;
	}

	@Override
	public boolean requestPurchase(String itemID) {
		
	    // The counter wraps to 0 after passing 9999999.
	    request_order+=1;
	    if(request_order>9999999)
	    	request_order=0;
	    Random rn = new SecureRandom();
	    code_receipt=rn.nextInt(999);
	    	
		_sku = itemID;
		// The payload is built after request_order and code_receipt change, so the check in the
		// purchase listener sees the same values.
		String payload =getPayload(this._sku);

	    try {
	    	mHelper.launchPurchaseFlow(mActivity, _sku, RC_REQUEST, mPurchaseFinishedListener, payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
		}
		// Always returns true, whether or not the flow launched.
		return true;
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when the helper recognised and handled this activity result; the host
        // activity must forward results here for purchases to complete.
        if (mHelper == null) return false;
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the billing helper
            return false;
        }
		return true;
	}

}
