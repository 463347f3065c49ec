/*
 * Connects the native game to Google Play Games, Google Play Billing and Amazon in-app purchasing,
 * and reports each outcome back through the static native callBack methods. The native side first
 * registers products with onAddProduct and then calls onBuyProduct or onRestore. Both connect the
 * shared BillingClient and route purchases, through mPurchasesUpdatedListener or doRestore, into
 * doConsume, which consumes or acknowledges each one before calling callBackPurchase. Game-service
 * calls share one static GoogleApiClient built by onGameCenterSetup, and they rebuild it after an
 * exception unless CougarSimulator.bChild is set. The three *_CallJAVA entry points choose which
 * SDKs start for child, normal or privacy mode.
 */
package com.belritia.cougarsim;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.belritia.extra.ads.AdWaterfall;
import com.eltenix.core.ElteNix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Bridge {

    /**
     * Implemented in native code. The Google purchase callbacks take a SKU, the purchase JSON and
     * a signature, but every Java caller in this class passes empty strings for the last two.
     */
    public static native void callBackGameCenterLogin(boolean success);
    public static native void callBackPurchase(String sSKU, String json, String signature);
    public static native void callBackPurchaseFailure(String failure);
    public static native void callBackPurchaseRestore(String sSKU, String json, String signature);

    /**
     * Amazon variants carry the receipt id, and for a new purchase also the user id that was
     * passed to handlePurchase.
     */
    public static native void callBackPurchaseAmazon(String sSKU, String sReceiptId, String sUserId);
    public static native void callBackPurchaseAmazonRestore(String sSKU, String sReceiptId);
    public static native void callBackPurchaseAmazonFailure(String failure);

    /**
     * handlePurchase is the only method that works without this client. Every other game-service
     * method dereferences it, so a call made before onGameCenterSetup ends up in that method's
     * catch block.
     */
    public static GoogleApiClient mGoogleApiClient;
    /**
     * onBuyProduct creates this lazily and onRestore always replaces it. doConsume, tryPurchase
     * and doActualPurchase expect it to be set already.
     */
    public static BillingClient mBillingClient;
    static String TAG = "IAP_TAG";
    /**
     * Holds the SKU of the latest onBuyProduct call so that the connection callback can buy it. A
     * second call made before setup finishes overwrites it, and only the newer SKU is bought.
     */
    static String str_SKU;
    /**
     * Purchase tokens of acknowledged one-time products that have already been reported to native
     * code. This keeps an already-acknowledged purchase from being reported more than once across
     * restores.
     */
    static ArrayList<String> purchases_done = new ArrayList<>();
    static String payload = "payload";
    /**
     * Maps each purchase token to its Purchase. The purchase listener and doRestore fill it before
     * calling doConsume, which reads the purchase state from here. The first entry stored for a
     * token is kept.
     */
    static HashMap<String, Purchase> purchases_map = new HashMap<>();
    /**
     * Looked up by SKU in tryPurchase; a hit skips the store query for product details.
     */
    static HashMap<String, SkuDetails> sku_details = new HashMap<>();
    static boolean bRestoring;


    static String base64EncodedPublicKey ="YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Parallel lists: ArrayTypes.get(i) is the type of the SKU at ArrayProducts.get(i).
     * onAddProduct adds to both lists together so that their lengths stay equal.
     */
    public static ArrayList<String> ArrayProducts;
    public static ArrayList<String> ArrayTypes;
    public static IabHelper mHelper;
    /**
     * Set to true just before a connect that the player asked for, so that only such a connect can
     * open the sign-in resolution UI after a failure.
     */
    public static boolean bGameCenterLogin = false;
    public static boolean bShowGameCenter = false;

    /**
     * With "leaderboard" or "achievements", opens the matching Play Games screen when the client
     * is connected. Otherwise, and for any other action, it marks a player login and connects.
     * Runs on the UI thread.
     */
    public static void onNativeGameCenter(final String saction, final String extra) {

        CougarSimulator.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {

                    CougarSimulator.nIgnorePause = 1;
                    int RC_UNUSED =5000;
                    Log.d(TAG,"we're in");

                    if(saction.equals("leaderboard")) {
                        Log.d(TAG,"check if connected");
                        if (mGoogleApiClient.isConnected()) {
                            Log.d(TAG,"showing leaderboard");
                            Intent lintent = Games.Leaderboards
                                    .getAllLeaderboardsIntent(mGoogleApiClient);
                            CougarSimulator.activity.startActivityForResult(lintent, RC_UNUSED);
                        } else {
                            Log.d(TAG,"need login");
                            // With the flag set, a failed connect makes the failure listener show
                            // the sign-in resolution UI.
                            bGameCenterLogin = true;
                            mGoogleApiClient.connect();
                        }
                    }else if(saction.equals("achievements")) {
                        if (mGoogleApiClient.isConnected()) {
                            CougarSimulator.activity.startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), RC_UNUSED);
                        } else {
                            bGameCenterLogin = true;
                            mGoogleApiClient.connect();
                        }
                    }else {
                        Log.d(TAG,"else login");
                        bGameCenterLogin = true;
                        mGoogleApiClient.connect();
                    }
                } catch(Exception e) {
                    if(!CougarSimulator.bChild) {
                        Log.d(TAG,"CONNECTED needed on exception");
                        onGameCenterSetup();
                        bGameCenterLogin = true;
                        mGoogleApiClient.connect();
                    }
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Submits the score only while the client is connected. When it is not connected the score is
     * dropped and no retry is made.
     */
    public static void onNativeGameCenterSubmitScore(final String sLeaderboard, final int nScore) {


        CougarSimulator.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mGoogleApiClient.isConnected()) {
                        Games.Leaderboards.submitScore(mGoogleApiClient, sLeaderboard, nScore);
                    }
                } catch(Exception e) {
                    if(!CougarSimulator.bChild) {
                        onGameCenterSetup();
                        bGameCenterLogin = true;
                        mGoogleApiClient.connect();
                    }
                }
            }
        });
    }


    /**
     * sID may hold several ids separated by commas. For "a,,b" split returns "a", "" and "b", so
     * only a and b are unlocked and the empty piece is skipped.
     */
    public static void onNativeGameCenterUnlockAchievement(final String sID) {


        CougarSimulator.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mGoogleApiClient.isConnected()) {
                        String[] id_Array = sID.split(",");
                        for (String _ID : id_Array) {
                            if (!_ID.isEmpty()) {
                                Games.Achievements.unlock(mGoogleApiClient, _ID);
                                Log.d(TAG,"Achiv unlock: "+ _ID);
                            }
                        }
                    }
                } catch(Exception e) {
                    if(!CougarSimulator.bChild) {
                        onGameCenterSetup();
                        bGameCenterLogin = true;
                        mGoogleApiClient.connect();
                    }
                }
            }
        });
    }


    /**
     * Does nothing in child mode. Otherwise it disconnects any previous client, builds a new one
     * for the Games API and the games scope, and starts a connect. Connect and suspend events go
     * to callBackGameCenterLogin. Runs on the caller's thread.
     */
    public static void onGameCenterSetup() {
        if(!CougarSimulator.bChild) {
            Log.d(TAG,"doing setup");
            GoogleApiClient.ConnectionCallbacks _ConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

                @Override
                public void onConnectionSuspended(int i) {
                    // A suspended connection is reported to native code as logged out.
                    Log.d(TAG,"ConnectionSuspended");
                    callBackGameCenterLogin(false);
                }

                @Override
                public void onConnected(Bundle bundle) {
                    Log.d(TAG,"onCOnnected");
                    callBackGameCenterLogin(true);
                }
            };

            GoogleApiClient.OnConnectionFailedListener _OnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    // A failed connect that was started without the login flag, such as the
                    // automatic one at the end of setup, opens no UI. The flag is cleared before
                    // resolving, so a repeated failure does not open a second resolution. 9001 is
                    // the request code passed to BaseGameUtils.
                    if (bGameCenterLogin) {
                        bGameCenterLogin = false;
                        Log.d(TAG,"onConnFailed");
                        BaseGameUtils.resolveConnectionFailure(CougarSimulator.activity, mGoogleApiClient,
                                connectionResult, 9001, "An error occurred while logging in");
                    }
                }
            };


            // The old client is disconnected before it is replaced, so only the new client's
            // callbacks stay active.
            if (mGoogleApiClient != null) {
                mGoogleApiClient.disconnect();
            }
            mGoogleApiClient = new GoogleApiClient.Builder(CougarSimulator.activity)
                    .addConnectionCallbacks(_ConnectionCallbacks)
                    .addOnConnectionFailedListener(_OnConnectionFailedListener)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
            mGoogleApiClient.connect();
            Log.d(TAG,"mGoogleApiClient connect");
        }
    }

    /**
     * Runs on the UI thread. After signing out it rebuilds the client, whose connect runs without
     * the login flag, so a failure there shows no UI. Native code is then told the player is
     * logged out.
     */
    public static void onGameCenterLogout() {
        CougarSimulator.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Signs the player out, so the new client does not sign them in again.
                if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                    Games.signOut(mGoogleApiClient);
                }
                bGameCenterLogin = false;
                onGameCenterSetup();
                callBackGameCenterLogin(false);
            }
        });
    }


        /**
         * The string "true" maps to "consumable" and any other value maps to "onetime". A SKU
         * added twice gets two entries, and later lookups use indexOf, so the first entry's type
         * wins.
         */
        public static void onAddProduct(String astrSKU, String astrOneTime) {

            if(ArrayProducts==null){
                ArrayProducts = new ArrayList<>();
                ArrayTypes = new ArrayList<>();
            }
            ArrayProducts.add(astrSKU);
            if(astrOneTime.equals("true")) {
                ArrayTypes.add("consumable");
            }else {
                ArrayTypes.add("onetime");
            }
        }


        /**
         * Creates the billing client once, connects it if it is not ready, and then calls
         * tryPurchase on the UI thread. The result comes later through mPurchasesUpdatedListener.
         */
        public static void onBuyProduct(final String astrSKU) {


            str_SKU = astrSKU;
            bRestoring = false;
            CougarSimulator.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mBillingClient == null) {
                        mBillingClient =  BillingClient.newBuilder(CougarSimulator.activity)
                                .setListener(mPurchasesUpdatedListener)
                                .enablePendingPurchases()
                                .build();
                    }

                    if(!mBillingClient.isReady()) {
                        mBillingClient.startConnection(new BillingClientStateListener() {
                            @Override
                            public void onBillingSetupFinished(BillingResult billingResult) {
                                // Reads str_SKU when the callback fires rather than when the
                                // purchase was requested. The purchase is tried whatever result
                                // code the setup reports.
                                tryPurchase(str_SKU);
                            }

                            @Override
                            public void onBillingServiceDisconnected() {
                            }
                        });
                    }else {
                        tryPurchase(str_SKU);
                    }
                }
            });

        }

    /**
     * When the result is OK with a list, each PURCHASED purchase is stored under its token and
     * passed to doConsume. Purchases in any other state, such as pending, are skipped here and not
     * reported. A cancel or any other result code goes to purchaseFailure; code 5, for example,
     * gives "...purchasing the item 5".
     */
    static PurchasesUpdatedListener mPurchasesUpdatedListener =new PurchasesUpdatedListener() {

        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

            if (billingResult.getResponseCode() ==BillingClient.BillingResponseCode.OK && purchases != null) {
                Log.d(TAG, "Purchase finished - purchase: " + purchases);

                Log.d(TAG, "Purchase successful.");
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        String SKU = purchase.getSku();
                        // The SKU must have been registered through onAddProduct, because its type
                        // is looked up by index.
                        int nSkuIndex = ArrayProducts.indexOf(SKU);
                        String type = ArrayTypes.get(nSkuIndex);
                        String json = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        Log.v(TAG,"WOW!");
                        Log.v(TAG,json);
                        Log.v(TAG,signature);
                        if (!purchases_map.containsKey(purchase.getPurchaseToken())) {
                            purchases_map.put(purchase.getPurchaseToken(), purchase);
                        }
                        doConsume(SKU, purchase.getPurchaseToken());
                    }


                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                purchaseFailure("Cancelled by user");
            } else {
                purchaseFailure("An error has occured while purchasing the item "+billingResult.getResponseCode());
            }
        }
    };


    /**
     * Consumables are always consumed. One-time products are acknowledged unless they are already
     * acknowledged; in that case each token is reported once, through purchases_done. A token
     * missing from purchases_map is consumed or acknowledged by its type, while a stored purchase
     * that is not PURCHASED is skipped. After a consume or acknowledge, native code hears
     * callBackPurchase only when the store returns 0.
     */
    private static void doConsume(String SKU, String purchaseToken) {
        int nSkuIndex = ArrayProducts.indexOf(SKU);
        String type = ArrayTypes.get(nSkuIndex);

        // Starts at 1 and is cleared only for an already-acknowledged one-time product or a stored
        // purchase that is not PURCHASED.
        int doIt = 1;
        Purchase item = purchases_map.get(purchaseToken);
        if(item!=null) {
            if (item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (type.equals("consumable")) {
                    Log.d(TAG,"want  consume consumable");

                } else {
                    if (!item.isAcknowledged()) {
                        Log.d(TAG,"want  consume acknowledgable");

                    } else {
                        Log.d(TAG,"already  acknowledgabled");
                        Log.d(TAG,"purchase.getPurchaseToken(): "+ item.getPurchaseToken());
                        Log.d(TAG,"purchases_done: "+ purchases_done);
                        // Example: a restore finds token T already acknowledged and not yet
                        // listed. T is added and reported once, and a second restore finds T
                        // listed and reports nothing.
                        if(!purchases_done.contains(item.getPurchaseToken())) {
                            Log.d(TAG,"purchases_done ADDDING NEW: "+ purchases_done);
                            purchases_done.add(item.getPurchaseToken());
                            callBackPurchase(SKU, "", "");
                        }
                        doIt = 0;
                    }
                }
            } else {
                doIt = 0;
            }
        }
        if(doIt==1) {

            try {
                if (type.equals("consumable")) {
                    Log.d(TAG,"consume async");
                    ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .build();
                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(BillingResult result, String token) {
                            Log.d(TAG, "onConsumeResponse result: " + result.getResponseCode());
                            Log.d(TAG, "onConsumeResponse token: " + token);
                            // 0 is BillingResponseCode.OK.
                            if(result.getResponseCode()==0) {
                                callBackPurchase(SKU, "", "");
                            }
                        }
                    });
                } else {
                    Log.d(TAG,"acknowledgePurchase");
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchaseToken)
                                    .build();

                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams,
                            new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(BillingResult result) {
                                    Log.d(TAG, "onAcknowledgePurchaseResponse: " + result.getResponseCode());
                                    if(result.getResponseCode()==0) {
                                        // Recording the token means that a later restore of this
                                        // purchase, which is now acknowledged, does not report it
                                        // again.
                                        purchases_done.add(item.getPurchaseToken());
                                        callBackPurchase(SKU, "", "");
                                    }
                                }
                            });
                }
            }catch(Exception e) {
                Log.d(TAG,"Caught exception while consuming...: "+purchaseToken);
            }
        }
    }


    /**
     * Tells Amazon the receipt is fulfilled, on the UI thread. Any exception is swallowed without
     * a callback.
     */
    public static void onConsumeProductAmazon_CallJava(final String receiptId) {

        Log.v(TAG,"Amazon consume product: "+ receiptId);
        Log.v(TAG,"Consuming...");

        CougarSimulator.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.v(TAG,"Amazon consumed");

                    PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
                }catch(Exception e) {

                }
            }
        });


    }

    /**
     * Returns true when no billing client exists yet. Otherwise it returns whether the store
     * answers OK for the subscriptions feature.
     */
    public static boolean areSubscriptionsSupported() {
        if (mBillingClient == null) {
            return true;
        }
        BillingResult billingResult =
                mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            return false;
        }
        return true;
    }

    /**
     * Uses cached product details when there are any. Otherwise it queries details for this one
     * SKU, as SUBS or INAPP depending on its registered type, and launches the purchase flow with
     * the first result. Every failure path ends in purchaseFailure.
     */
    private static void tryPurchase(final String SKU) {
        final int nSkuIndex = ArrayProducts.indexOf(SKU);
        String type = ArrayTypes.get(nSkuIndex);

        SkuDetails details = sku_details.get(SKU);

        if(details==null) {
            List<String> skuList = new ArrayList<String>();
            skuList.add(SKU);
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

            if (type.equals("subscription")) {
                boolean supported = areSubscriptionsSupported();
                if (!supported) {
                    Log.d(TAG, "Subscriptions are not supported on this device");
                    purchaseFailure("Subscriptions are not supported on this device");
                    return;
                }
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
            } else {
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
            }


            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                                purchaseFailure("Problem while getting in-app details");
                            }else {

                                // An empty list becomes null and leads to the failure message
                                // below.
                                SkuDetails inappDetail = skuDetailsList.isEmpty() ? null : skuDetailsList.get(0);

                                if (inappDetail != null) {
                                    Log.d(TAG, "SKU Details retrieved " + inappDetail);
                                    doActualPurchase(inappDetail);
                                } else {
                                    purchaseFailure("Could not get sku details!!!!!!!!");
                                    Log.d(TAG, "WARNING: Could not get SKU details for in-app purchase!");
                                }
                            }
                        }
                    });
        }else {
            doActualPurchase(details);
        }

    }
    /**
     * Only starts the store's purchase screen; the purchase itself arrives in
     * mPurchasesUpdatedListener. A non-zero launch code is only skipped by the log check, and only
     * a thrown exception reaches purchaseFailure.
     */
    private static void doActualPurchase(SkuDetails details) {

        try {
            CougarSimulator.nIgnorePause = 1;
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(details)
                    .build();
            int responseCode = mBillingClient.launchBillingFlow(CougarSimulator.activity, flowParams).getResponseCode();
            if(responseCode==0) {
                Log.d(TAG, "STILL EVERYTHING GOING WELL ");
            }

        } catch (Exception e) {
            purchaseFailure("Problem with purchase flow");
        }
    }

    /**
     * Always replaces the billing client. A newly built client is not connected yet, so doRestore
     * normally runs from the setup callback, whatever result code the setup reports.
     */
    public static void onRestore() {

        CougarSimulator.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    mBillingClient =  BillingClient.newBuilder(CougarSimulator.activity)
                            .setListener(mPurchasesUpdatedListener)
                            .enablePendingPurchases()
                            .build();

                    if(!mBillingClient.isReady()) {
                        mBillingClient.startConnection(new BillingClientStateListener() {
                            @Override
                            public void onBillingSetupFinished(BillingResult billingResult) {

                                doRestore();
                            }

                            @Override
                            public void onBillingServiceDisconnected() {
                            }
                        });
                    }else {
                        doRestore();
                    }
                } catch (Exception e) {
                    purchaseFailure("Problem setting up in-app billing");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Queries the owned INAPP and SUBS purchases synchronously and keeps the PURCHASED ones. Each
     * kept purchase is stored and passed to doConsume. callBackPurchase("","","") is then sent
     * once, whether or not anything was found. The per-item callbacks from doConsume come from
     * async consume and acknowledge calls, so they can arrive after it.
     */
    private static void doRestore() {
        List<Purchase> purchaseList = new ArrayList<Purchase>() ;

        Purchase.PurchasesResult purchaseResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(purchaseResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> inAppList = purchaseResult.getPurchasesList();
            if (inAppList.size() != 0) {
                for (Purchase purchase : inAppList) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchaseList.add(purchase);
                    }
                }
            }
        }


        Purchase.PurchasesResult purchaseResultSubs = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
        if(purchaseResultSubs.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> inSubsList = purchaseResultSubs.getPurchasesList();
            if (inSubsList.size() != 0) {
                for (Purchase purchase : inSubsList) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        purchaseList.add(purchase);
                    }
                }
            }
        }
        if (purchaseList.size() != 0) {

            for (Purchase purchase : purchaseList) {

                String dataSignature = purchase.getSignature();
                String sID = purchase.getSku();

                Log.d(TAG, "Restore sID ." + sID);
                Log.d(TAG, "Restore dataSignature ." + dataSignature);

                if (!purchases_map.containsKey(purchase.getPurchaseToken())) {
                    purchases_map.put(purchase.getPurchaseToken(), purchase);
                }
                doConsume(sID, purchase.getPurchaseToken());
            }
            callBackPurchase("","","");

        } else {
            callBackPurchase("","","");
        }
    }



    /**
     * The player sees the detailed message in a toast, but native code always receives the fixed
     * string "error".
     */
    static void purchaseFailure(String message) {
        onToast(message,Toast.LENGTH_LONG);

        Log.d(TAG, "Showing alert dialog: " + message);
        callBackPurchaseFailure("error");
    }


    /**
     * Posts the toast to the UI thread, so it can be called from billing callbacks on other
     * threads.
     */
    public static void onToast(final String msg, final int duration) {

        CougarSimulator.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CougarSimulator.activity, msg, duration).show();
            }
        });
    }


    /**
     * A cancelled receipt is a failure, and a receipt with a null SKU is marked UNAVAILABLE. Any
     * other receipt is marked FULFILLED before native code hears of it. A non-null cognitoId
     * reports a new purchase with that id; null reports a restore. Any Throwable, errors included,
     * becomes a failure.
     */
    public static void handlePurchase(Receipt receipt, String cognitoId) {

        try {
            if (receipt.isCanceled()) {
                purchaseAmazonFailure("error");
                return;
            }
            String sSKU = receipt.getSku();
            if(sSKU==null) {
                Log.w(TAG, "The SKU [" + receipt.getSku() + "] in the receipt is not valid anymore ");
                PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.UNAVAILABLE);
                return;
            }
            PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
            if(cognitoId!=null) {
                Log.v("amazon_inapp", "sending pucrhase call back");
                Log.v("amazon_inapp", sSKU);
                callBackPurchaseAmazon(sSKU, receipt.getReceiptId(), cognitoId);
            }else {
                callBackPurchaseAmazonRestore(sSKU, receipt.getReceiptId());
            }
        }catch(Throwable t) {
            purchaseAmazonFailure("error");
        }

    }

    public static void hidePurchaseLoading() {
        // Sends the restore callback with an empty SKU and an empty receipt id.
        callBackPurchaseAmazonRestore("","");
    }


    /**
     * Same as purchaseFailure, but reports through the Amazon failure callback.
     */
    static void purchaseAmazonFailure(String message) {
        onToast(message,Toast.LENGTH_LONG);

        Log.d(TAG, "Showing alert dialog: " + message);
        callBackPurchaseAmazonFailure("error");
    }

    // Java function
    public static int ChildSDK_CallJAVA()
    {

        android.util.Log.d(Globals.sApplicationName, "--------------------------------------------");
        android.util.Log.d(Globals.sApplicationName, "ChildSDK_CallJAVA");
        android.util.Log.d(Globals.sApplicationName, "--------------------------------------------");

        // Child mode: with bChild set, onGameCenterSetup and the reconnects in this class do
        // nothing. Only the ad networks start, with no analytics and no game services.
        CougarSimulator.bChild = true;
        CougarSimulator.bGdpr = false;

        StartAdNetworks();

        return 0;
    }   // ChildSDK_CallJAVA


    // Java function
    public static int NormalSDK_CallJAVA()
    {

        android.util.Log.d(Globals.sApplicationName, "--------------------------------------------");
        android.util.Log.d(Globals.sApplicationName, "NormalSDK_CallJAVA");
        android.util.Log.d(Globals.sApplicationName, "--------------------------------------------");

        // Normal mode: clears both flags, then starts analytics, game services and ads in that
        // order.
        CougarSimulator.bChild = false;
        CougarSimulator.bGdpr = false;

        StartAnalytics();
        StartGameServices();
        StartAdNetworks();

        return 0;
    }   // NormalSDK_CallJAVA


    // Java function
    public static int PrivacyModeSDK_CallJAVA()
    {

        android.util.Log.d(Globals.sApplicationName, "--------------------------------------------");
        android.util.Log.d(Globals.sApplicationName, "PrivacyModeSDK_CallJAVA");
        android.util.Log.d(Globals.sApplicationName, "--------------------------------------------");

        // Privacy mode: AdWaterfall.setGDPR runs before StartAdNetworks calls AdWaterfall.setup.
        // Analytics is not started.
        CougarSimulator.bGdpr = true;
        CougarSimulator.bChild = false;
        AdWaterfall.setGDPR();
        StartGameServices();
        StartAdNetworks();

        return 0;
    }   // PrivacyModeSDK_CallJAVA

    public static void StartGameServices()
    {

        // Runs setup on the caller's thread, and does nothing when CougarSimulator.bChild is set.
        onGameCenterSetup();
    }   // StartGameServices

    public static void StartAdNetworks()
    {
        AdWaterfall.setup();
    }   // StartAdNetworks

    public static void StartAnalytics()
    {
        // Of the three mode entry points, only NormalSDK_CallJAVA calls this.
        ElteNix.initialize(CougarSimulator.activity, "YOUR_ELTENIX_APP_KEY", "YOUR_ELTENIX_SECRET_KEY");
    }   // StartAnalytics




}   // class Bridge
