package com.doodlemobile.gamecenter.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.doodlemobile.gamecenter.billing.util.IabHelper;
import com.doodlemobile.gamecenter.billing.util.IabResult;
import com.doodlemobile.gamecenter.billing.util.Inventory;
import com.doodlemobile.gamecenter.billing.util.Purchase;
import com.doodlemobile.gamecenter.cache.DGlobalPrefences;
import com.doodlemobile.gamecenter.fullscreen.Resources;

/**
 * Wraps IabHelper for a fixed list of goods. Goods are delivered only after their purchase is
 * consumed.
 */
public class Store {
	// Debug tag, for logging
	private static final String TAG = "DoodleStore";

	// Is in-app billing available?
	private boolean supportInAppBilling = false;
	
	private static final String Pref_Location = "store";
	private static final String KEY_HAS_PURCHASED = "has-purchased";

	// Enable/Disable debug mode
	private boolean debugLogging = true;
	

	// Has the user made a purchase?
	private boolean purchased = false;

	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	// The helper object
	IabHelper mHelper;
	Activity mainActivity;
	String base64EncodedPublicKey;

	private Goods[] goodsArray;

	private Handler billingHandler;

	public Store(String base64EncodedPublicKey, Goods... goods) {
		this.base64EncodedPublicKey = base64EncodedPublicKey;
		// Shallow copy: later changes to the caller's array do not affect the store, but the Goods
		// objects are shared.
		goodsArray = goods.clone();
		
		

		// msg.what is an index into goodsArray; a value outside 0..length-1 throws. The handler
		// binds to the looper of the constructing thread.
		billingHandler = new Handler() {
			@SuppressWarnings("deprecation")
			@Override
			public void handleMessage(Message msg) {
				int index = msg.what;
				buy(goodsArray[index]);
			}
		};
	}

	void alert(String message) {
		try {
			if (mainActivity != null) {
				Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void buy(Goods good) {
		// Stays false until setup succeeds in onCreate, so earlier calls only show a complaint.
		if (!supportInAppBilling) {
			complain("Not support, sorry!");
		} else {
			Log.d(TAG, "Buy start.");
			String sku = good.getSku();
			try {
				// The SKU is also sent as the developer payload, which verifyDeveloperPayload
				// checks on completion.
				mHelper.launchPurchaseFlow(mainActivity, good.getSku(),
						RC_REQUEST, mPurchaseFinishedListener, sku);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}

	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert(message);
	}

	public Handler getBillingHandler() {
		return billingHandler;
	}

	public boolean hasPurchased() {
		return purchased;
	}

	public boolean inAppBillingSupported() {
		return supportInAppBilling;
	}
	
	// Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                
                // A failure with response 6 still goes on when an inventory was returned; any
                // other failure stops here.
                if (result.getResponse() == 6) {
                	Log.d(TAG, "query inventory code 6, we should add money");
                	if (inventory == null) {
                		Log.d(TAG, "but inventory is null");
                		return;
                	}
                } else
                	return;

            }

            Log.d(TAG, "Query inventory was successful.");
            
            if (Resources.inappbillingStartListener != null) {
            	for (Goods good : goodsArray) {
            		// Null for goods that are not owned; the start listener receives it as is.
            		Purchase purchase = inventory.getPurchase(good.getSku());
            		Resources.inappbillingStartListener.onInAppBillingStartConsume(mHelper, purchase, mConsumeFinishedListener);
            	}
            	
            }

        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                Log.d(TAG,"Error purchasing: " + result);
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                Log.d(TAG,"Error purchasing. Authenticity verification failed.");
                return;
            }

            Log.d(TAG,"Purchase successful.");
            
            alert("Thank you!");
			// Persisted in the "store" preferences so onCreate can restore it.
			purchased = true;
			SharedPreferences shared = mainActivity
					.getSharedPreferences(Pref_Location, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = shared.edit();
			editor.putBoolean(KEY_HAS_PURCHASED, purchased);
			editor.commit();
			
			// Consumption is left to this listener. Without one, the purchase is never consumed,
			// so no goods are delivered.
			if (Resources.inappbillingStartListener != null) {
				Resources.inappbillingStartListener.onInAppBillingStartConsume(mHelper, purchase, mConsumeFinishedListener);
			}
        }
    };
    
 // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // successfully consumed, so deliver the goods with the matching sku
                for (Goods good : goodsArray) {
                	// Every entry with a matching SKU is credited, so duplicate SKUs deliver more
                	// than once.
                	if (purchase.getSku().equals(good.getSku())) {
                		good.onPurchaseSuccess(purchase);
                	}
                }

            }else if (result.getResponse() == 6) {
            	Log.d(TAG, "while consuming result code is 6, we should add money, but check orderId first");
            	
            	
            	//check orderid
            	if(purchase.getOrderId() != null){
            		// The order ID is stored before delivery, so a repeated callback with the same
            		// ID delivers nothing. The match ignores case; a null ID delivers nothing.
            		if (purchase.getOrderId().equalsIgnoreCase(DGlobalPrefences.getConsumOrderId())) {
            			Log.d(TAG, "orderId check failed!, IDs are the same");
            		} else {
                		Log.d(TAG, "orderId: " + purchase.getOrderId() + ", saved ID: "
    							+ DGlobalPrefences.getConsumOrderId());
                		DGlobalPrefences.setConsumOrderId(purchase.getOrderId());
                		
                		Log.d(TAG, "orderId check success, add money now");
                		for (Goods good : goodsArray) {
                        	if (purchase.getSku().equals(good.getSku())) {
                        		good.onPurchaseSuccess(purchase);
                        	}
                        }
                	}
            	}

            }
            else {
                Log.d(TAG, "Error while consuming: " + result);
            }
            
            Log.d(TAG, "End consumption flow.");
        }
    };
	

	/**
	 * Returns true when the result belongs to the purchase flow. Null data triggers an inventory
	 * re-query instead of going through the helper.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);
		if (requestCode == RC_REQUEST) {
			if (mHelper == null)
			{
				return true;
			} else if(data == null && requestCode == RC_REQUEST){
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				return true;
			}
			else if (!mHelper.handleActivityResult(requestCode, resultCode,
					data)) {
				
				// not handled, so handle it ourselves (here's where you'd
				// perform any handling of activity results not related to in-app
				// billing...
			} else {
				Log.d(TAG, "onActivityResult handled by IABUtil.");
				return true;
			}
		}
		return false;
	}

	/**
	 * Must run before buy. It restores the persisted purchase flag and starts asynchronous setup.
	 */
	public void onCreate(Activity activity) {

		mainActivity = activity;
		SharedPreferences shared = mainActivity
				.getSharedPreferences(Pref_Location, Context.MODE_PRIVATE);
		purchased = shared.getBoolean(KEY_HAS_PURCHASED, false);

		// Create the helper, passing it our context and the public key to verify signatures with
        Log.d(TAG, "Creating IAB helper.");
        mHelper = new IabHelper(activity, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(debugLogging);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        try {
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			    public void onIabSetupFinished(IabResult result) {
			        Log.d(TAG, "Setup finished.");

				// On failure, supportInAppBilling stays false and buy keeps refusing.
				if (!result.isSuccess()) {
			            // Oh noes, there was a problem.
				        return;
			        }
			
			        // Have we been disposed of in the meantime? If so, quit.
			        if (mHelper == null) return;

                    supportInAppBilling = true;
			        // IAB is fully set up. Now, let's get an inventory of stuff we own.
			        Log.d(TAG, "Setup successful. Querying inventory.");	
			        try {
			        	mHelper.queryInventoryAsync(mGotInventoryListener);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
			    }
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            // The helper is nulled after dispose so pending callbacks return early.
            mHelper.dispose();
            mHelper = null;
        }
	}

	public void setDebugLogging(boolean enable) {
		// Read only in onCreate, so this has effect only when called before it.
		this.debugLogging = enable;
	}
	
	/** Verifies the developer payload of a purchase. */
    boolean verifyDeveloperPayload(Purchase p) {
        boolean verifyOk = false;
        for (Goods good : goodsArray) {
        	// Matches the payload against any known SKU, ignoring case; a null payload never
        	// matches.
        	if (good.getSku().equalsIgnoreCase(p.getDeveloperPayload())) {
        		verifyOk = true;
        		break;
        	}
        }
        return verifyOk;
    }
}
