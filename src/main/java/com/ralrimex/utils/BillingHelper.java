/*
 * Serializes Google Play in-app billing calls behind a single queue so that setup, inventory
 * query, purchase, consume and purchase-result handling run one at a time and in a workable order.
 * Public calls such as buy, consume and inventory are throttled, wrapped in BillingAction objects
 * and queued by addNewAction, which then calls checkAndDoNext. doNext runs the head action's
 * doWork, which either starts an asynchronous IabHelper call or queues a prerequisite (setup
 * before inventory, inventory before buy or consume) and recurses. BillingHelperBaseListener
 * receives every asynchronous result, updates mSetupState, mInventoryState and the cached
 * mInventory, removes or clears queued actions, and calls checkAndDoNext again to continue.
 */
package com.ralrimex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import com.ralrimex.R;
import com.ralrimex.billing.IabHelper;
import com.ralrimex.billing.IabResult;
import com.ralrimex.billing.Inventory;
import com.ralrimex.billing.Purchase;
import com.ralrimex.interfaces.IBilling;

import java.util.Arrays;
import java.util.LinkedList;

public class BillingHelper implements IBilling {
    public static final String TAG = "BillingHelper";
    /**
     * Minimum gap between accepted user calls to buy, consume or inventory; calls arriving sooner
     * are dropped.
     */
    private static final long SKIP_ACTION_MILLISECONDS = 2000;
    /**
     * Request code handed to the purchase flow; onActivityResult ignores any other code.
     */
    public static final int PURCHASE_REQUEST_CODE = 17021;

    /**
     * Process-wide instance: either a BillingHelper or a no-op fallback, cleared only by destroy.
     */
    private static IBilling sInstance;
    private Context mContext;
    private IabHelper mHelper;
    private BillingFailureListener mFailureListener;
    private SetupState mSetupState = SetupState.IDLE;
    private InventoryState mInventoryState = InventoryState.IDLE;
    /**
     * Pending work; the head is what doNext runs, and entries are removed by closeAction or by a
     * full clear in a result callback.
     */
    private LinkedList<BillingAction> mTargetActions = new LinkedList<>();
    /**
     * Cached inventory from the last successful query; purchases and consumes update it in place,
     * and InventoryAction reuses it instead of querying again.
     */
    private Inventory mInventory;
    /**
     * Time of the last user call, used by readyForUserAction.
     */
    private long mLastActionTime;
    private BillingHelperBaseListener mBaseListener;
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseListener;
    private InventoryCallback mInventoryListener;

    private BillingHelper(Activity context, BillingFailureListener failureListener) {
        // Backdating by the skip interval lets the first user call pass readyForUserAction
        // immediately.
        mLastActionTime = System.currentTimeMillis() - SKIP_ACTION_MILLISECONDS;
        mContext = context;
        if (mHelper == null) {
            // IabHelper gets the application context, while mContext keeps the Activity because
            // BuyAction casts it to launch the purchase flow.
            mHelper = new IabHelper(context.getApplicationContext(), mContext.getString(R.string.api_key_64));
        }
        if (mBaseListener == null) {
            mBaseListener = new BillingHelperBaseListener();
        }
        mFailureListener = failureListener;
        // Setup is queued at construction so billing starts connecting before the first user
        // request.
        addNewAction(new SetupAction().fromUser(true));
        LogUtil.d(getClass(), "Create new helper");
    }

    /**
     * Builds the singleton on first call; when billing is unsupported, it installs a stub whose
     * buy and inventory report failure through the first caller's listener.
     */
    public static IBilling getInstance(final Activity context, final BillingFailureListener failureListener) {
        if (sInstance == null) {
            if (FeatureUtils.isBillingSupported(context)) {
                sInstance = new BillingHelper(context, failureListener);
            } else {
                sInstance = new IBilling() {

                    @Override
                    public void destroy() {

                    }

                    @Override
                    public void buy(String sku, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
                        failureListener.onBillingFailure(new IabResult("Error checking for billing v3 support"), IBilling.Action.BUY);
                    }

                    @Override
                    public void consume(String sku, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
                    }

                    @Override
                    public void inventory(InventoryCallback inventoryCallback) {
                        failureListener.onBillingFailure(new IabResult("Error checking for billing v3 support"), Action.INVENTORY);
                    }

                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    }
                };
            }
        } else {
            // An existing instance is returned as is, so the activity and failure listener passed
            // on later calls are ignored.
            LogUtil.d(BillingHelper.class.getClass(), "Get new helper");
        }
        return sInstance;
    }

    /**
     * Rejects the action with a failure callback if the network, billing support or (for user
     * actions) a running async call says no; otherwise it queues the action unless one of the same
     * type is already queued, then tries to run the queue either way.
     */
    private void addNewAction(BillingAction billingAction) {
        boolean alreadyPresent = false;
        String errorAction = checkHelperReady(billingAction.isFromUser());

        if (errorAction != null) {
            LogUtil.d(BillingHelper.class.getClass(), "Error action: " + errorAction);
            mFailureListener.onBillingFailure(new IabResult(errorAction), billingAction.mAction);
        } else {
            LogUtil.d(BillingHelper.class.getClass(), "Add action");

            // Duplicates are detected by action type, not by SKU, so a second BUY for another SKU
            // is dropped while the first is pending.
            for (BillingAction bAction : mTargetActions) {
                if (bAction.mAction.equals(billingAction.mAction)) {
                    alreadyPresent = true;
                }
            }
            if (!alreadyPresent) {
                // While setup is IDLE or failed, this puts the action itself at the head; the
                // switch below may then add the same object again.
                AddSetupAction(billingAction);
                switch (billingAction.mAction) {
                    // Inventory must run right after a pending setup and before any buy or consume
                    // that needs it, so it goes to index 1 behind a leading SETUP, otherwise to
                    // the head.
                    case INVENTORY:
                        if (mTargetActions.size() > 0) {
                            if (mTargetActions.get(0).mAction.equals(Action.SETUP)) {
                                mTargetActions.add(1, billingAction);
                            } else {
                                mTargetActions.addFirst(billingAction);
                            }
                        } else {
                            mTargetActions.add(billingAction);
                        }
                        break;
                    case BUY:
                        mTargetActions.add(billingAction);
                        break;
                    case ACTIVITY_RESULT:
                        mTargetActions.add(billingAction);
                        break;
                    case CONSUME:
                        mTargetActions.add(billingAction);
                        break;
                    default:
                        break;
                }
            }
            checkAndDoNext(billingAction.isFromUser());
        }
    }

    /**
     * Example: last action at 10,000 ms and now 11,500 ms gives 1,500, below 2,000, so the call is
     * dropped; the absolute value also covers a clock set backwards.
     */
    private boolean readyForUserAction() {
        return Math.abs(System.currentTimeMillis() - mLastActionTime) >= SKIP_ACTION_MILLISECONDS;
    }

    private void addActionBefore(Action target, BillingAction bAction) {
        for (int i = 0; i < mTargetActions.size(); i++) {
            if (mTargetActions.get(i).mAction.equals(target)) {
                if (i > 0) {
                    mTargetActions.add(i - 1, bAction);
                    return;
                }
            }
        }
        mTargetActions.add(bAction);
    }

    private void addActionAfter(Action target, BillingAction bAction) {
        for (int i = 0; i < mTargetActions.size(); i++) {
            if (mTargetActions.get(i).mAction.equals(target)) {
                mTargetActions.add(i + 1, bAction);
                return;
            }
        }
        mTargetActions.add(bAction);
    }

    /**
     * Places the given action at the head when setup has not yet succeeded or is not running; a
     * SETUP action is queued only through this path, since the switch in addNewAction ignores it.
     */
    private void AddSetupAction(BillingAction billingAction) {
        if (mSetupState.equals(SetupState.SETUP_FAIL)
                || mSetupState.equals(SetupState.IDLE)) {
            mTargetActions.addFirst(billingAction);
        }
    }

    /**
     * Does nothing while setup is running. After a failure it rebuilds IabHelper before retrying,
     * and when setup already succeeded it replays a success result so the SETUP entry is closed
     * and the queue moves on.
     */
    private void setupIabHelper() {
        Log.i(TAG, "setupIabHelper");
        if (mSetupState != SetupState.SETTING_UP) {
            if (mSetupState != SetupState.SETUP_OK) {
                Log.i(TAG, "start setup2: " + mSetupState);
                if (mSetupState == SetupState.SETUP_FAIL) {
                    mHelper = new IabHelper(mContext, mContext.getString(R.string.api_key_64));
                }
                mHelper.startSetup(mBaseListener);
                mSetupState = SetupState.SETTING_UP;
            } else {
                mBaseListener.onIabSetupFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "In-app billing is already installed"));
            }
        }
    }

    /**
     * On a readiness error it reports failure for the head action and drops the whole queue. While
     * an async call runs, it waits for the listener to call back here, except when an
     * ACTIVITY_RESULT is queued, since the purchase flow stays in progress until that result is
     * handled.
     */
    private void checkAndDoNext(boolean fromUser) {
        String error = checkHelperReady(fromUser);
        if (error != null) {
            IabResult errorResult = new IabResult(error);
            // An empty queue means there is no action type to report, so the error is not
            // reported.
            if (mTargetActions.size() > 0) {
                mFailureListener.onBillingFailure(errorResult, mTargetActions.getFirst().mAction);
            }
            mTargetActions.clear();
        } else if (isInProgress() && !isWaitingForResult()) {
            LogUtil.d(getClass(), "Helper in progress~~~~~");
        } else {
            doNext();
        }
    }

    /**
     * Returns a user-facing message for the first failing check, or null when ready; internal
     * calls pass false so that an async call they are waiting on is not treated as an error.
     */
    @Nullable
    private String checkHelperReady(boolean fromUser) {
        String stringResponse = null;

        LogUtil.d(getClass(), "Check billing errors");
        if (!FeatureUtils.isNetworkAvailable(mContext)) {
            stringResponse = mContext.getString(R.string.error_no_internet_connection);
        } else if (!FeatureUtils.isBillingSupported(mContext)) {
            stringResponse = mContext.getString(R.string.billing_not_supported);
        } else if (isInProgress() && fromUser) {
            stringResponse = mContext.getString(R.string.please_wait);
        }
        return stringResponse;
    }

    /**
     * True when a purchase result is queued; checkAndDoNext uses this to let the result through
     * while the purchase call is still marked in progress.
     */
    private boolean isWaitingForResult() {
        boolean result = false;
        for (BillingAction action : mTargetActions) {
            if (action.mAction.equals(Action.ACTIVITY_RESULT)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The inner comparison matches at least when k equals i, so this runs doWork of the first
     * queued action of a handled type, normally the head, and returns; doWork does not dequeue it.
     */
    private void doNext() {
        LogUtil.d(getClass(), "Do next->");

        for (int i = 0; i < mTargetActions.size(); i++) {
            BillingAction priorityItem = mTargetActions.get(i);
            for (int k = 0; k < mTargetActions.size(); k++) {
                BillingAction currentItem = mTargetActions.get(k);
                if (priorityItem.equals(currentItem)) {
                    if (priorityItem.mAction.equals(Action.SETUP)) {
                        LogUtil.d(getClass(), "Setup");
                        priorityItem.doWork();
                        return;
                    } else if (priorityItem.mAction.equals(Action.INVENTORY)) {
                        LogUtil.d(getClass(), "Inventory");
                        priorityItem.doWork();
                        return;
                    } else if (priorityItem.mAction.equals(Action.ACTIVITY_RESULT)) {
                        LogUtil.d(getClass(), "Activity result");
                        priorityItem.doWork();
                        return;
                    } else if (priorityItem.mAction.equals(Action.BUY)) {
                        LogUtil.d(getClass(), "Buy");
                        priorityItem.doWork();
                        return;
                    } else if (priorityItem.mAction.equals(Action.CONSUME)) {
                        LogUtil.d(getClass(), "Consume");
                        priorityItem.doWork();
                        return;
                    }
                }
            }
        }
    }

    /**
     * False after destroy has nulled the helper.
     */
    public boolean isInProgress() {
        return mHelper != null && mHelper.isAsyncInProgress();
    }

    /**
     * Dropped if called within the skip interval; the listener is stored on the instance, so a
     * later buy or consume replaces it.
     */
    @Override
    public void buy(String sku, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
        if (readyForUserAction()) {
            mPurchaseListener = purchaseFinishedListener;
            LogUtil.d(getClass(), "Try to add new  Action");
            addNewAction(new BuyAction(sku).fromUser(true));
        }
        LogUtil.d(getClass(), "Not ready for user Action");

        // Updated even for dropped calls, so taps every 1,500 ms keep resetting the window and
        // none gets through after the first.
        mLastActionTime = System.currentTimeMillis();
    }

    /**
     * Throttled like buy; ConsumeAction's constructor empties the queue and detaches the inventory
     * callback.
     */
    @Override
    public void consume(String sku, IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener) {
        if (readyForUserAction()) {
            mPurchaseListener = purchaseFinishedListener;
            addNewAction(new ConsumeAction(sku).fromUser(true));
        }
        mLastActionTime = System.currentTimeMillis();
    }

    /**
     * Throttled like buy; the callback receives the cached inventory or the result of a fresh
     * query.
     */
    @Override
    public void inventory(InventoryCallback inventoryCallback) {
        if (readyForUserAction()) {
            mInventoryListener = inventoryCallback;
            addNewAction(new InventoryAction().fromUser(true));
        }
        mLastActionTime = System.currentTimeMillis();
    }

    /**
     * Must be forwarded from the host Activity for purchases to complete, because IabHelper
     * reports the purchase only from handleActivityResult.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PURCHASE_REQUEST_CODE) {
            // Not marked as a user action, so a purchase flow still in progress does not cause a
            // "please wait" failure.
            addNewAction(new ActivityResultAction(requestCode, resultCode, data));
        }
    }

    private void removeAction(Action action) {
        for (int i = 0; i < mTargetActions.size(); i++) {
            if (mTargetActions.get(i).mAction.equals(action)) {
                mTargetActions.remove(i);
                break;
            }
        }
        LogUtil.d(getClass(), "Target actions: " + mTargetActions.toString());
    }

    /**
     * Disposes the helper and frees the singleton only when no async call runs; otherwise the
     * instance survives with an empty queue and getInstance keeps returning it.
     */
    @Override
    public void destroy() {
        mTargetActions.clear();
        if (!isInProgress()) {
            if (mHelper != null) {
                mHelper.dispose();
            }
            mHelper = null;
            sInstance = null;
        }
    }

    /**
     * Removes only the first entry of the given type, which is the one that just completed.
     */
    private void closeAction(Action action) {
        for (int i = 0; i < mTargetActions.size(); i++) {
            if (mTargetActions.get(i).mAction.equals(action)) {
                mTargetActions.remove(i);
                break;
            }
        }
    }

    /**
     * IDLE and SETUP_FAIL make AddSetupAction put new actions at the head; SETTING_UP makes
     * setupIabHelper a no-op.
     */
    private enum SetupState {IDLE, SETTING_UP, SETUP_OK, SETUP_FAIL}

    private enum InventoryState {IDLE, INVENTORY_QUERY, INVENTORY_OK, INVENTORY_FAIL}

    /**
     * A queued unit of work; mAction is its type, used for duplicate checks, ordering and failure
     * reports, and mSku is set only for buy and consume.
     */
    private abstract class BillingAction {
        protected String mSku;
        /**
         * Only user actions get the "please wait" check while an async call runs.
         */
        protected boolean mFromUser = false;
        protected Action mAction;

        public BillingAction(Action action) {
            mAction = action;
        }

        public BillingAction fromUser(boolean fromUser) {
            mFromUser = fromUser;
            return this;
        }

        public boolean isFromUser() {
            return mFromUser;
        }

        abstract public void doWork();
    }
    //----------------------->> Actions <<------------------------

    private class SetupAction extends BillingAction {

        public SetupAction() {
            super(Action.SETUP);
            LogUtil.d(getClass(), "Add setup to action");
        }

        @Override
        public void doWork() {
            setupIabHelper();
        }
    }

    private class InventoryAction extends BillingAction {

        public InventoryAction() {
            super(Action.INVENTORY);
            LogUtil.d(getClass(), "Add inventory to action");
        }

        /**
         * Queries all SKUs from resources once, with item details, and reuses the cached inventory
         * after that. Until setup succeeds it queues setup; after a setup failure it drops the
         * queue and reports failure.
         */
        @Override
        public void doWork() {
            if (mSetupState == SetupState.SETUP_OK) {
                Log.i(TAG, "Inventory: " + String.valueOf(mInventoryState));
                if (mInventory == null) {
                    // Skips a second query while one is running; onQueryInventoryFinished will
                    // continue the queue.
                    if (mInventoryState != InventoryState.INVENTORY_QUERY) {
                        Log.i("TAG_IAP", "getting inventory: " + String.valueOf(mInventoryState));
                        mHelper.queryInventoryAsync(true,
                                Arrays.asList(mContext.getResources().getStringArray(R.array.all_skus)),
                                mBaseListener);
                        mInventoryState = InventoryState.INVENTORY_QUERY;
                    }
                } else if (mInventoryListener != null) {
                    mInventoryListener.callback(mInventory);
                }
            } else if (mSetupState == SetupState.SETUP_FAIL) {
                mTargetActions.clear();
                mFailureListener.onBillingFailure(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR, "Billing setup error"), Action.INVENTORY);
            } else {
                addNewAction(new SetupAction());
            }
        }
    }

    private class BuyAction extends BillingAction {

        public BuyAction(String sku) {
            super(Action.BUY);
            mSku = sku;
            LogUtil.d(getClass(), "Add Buy to action");
        }

        /**
         * Needs setup and a loaded inventory first, queuing whichever is missing; once both are
         * ready, it either reports ownership or launches the purchase flow.
         */
        @Override
        public void doWork() {
            Log.i(TAG, "Buy: " + mSku + " state: " + String.valueOf(mSetupState));
            if (mSetupState == SetupState.SETUP_OK) {
                Log.i(TAG, "Buy: " + String.valueOf(mInventoryState));
                if (mInventoryState == InventoryState.INVENTORY_OK) {
                    Log.i(TAG, "Inventory ok... launch purchase");
                    // Counts every owned SKU, so owning any item takes this branch, and
                    // getPurchase gets mSku, which may return null if that SKU itself is not
                    // owned.
                    if (mInventory != null
                            && mInventory.getAllOwnedSkus().size() > 0) {
                        mPurchaseListener.onIabPurchaseFinished(new IabResult(7, mContext.getString(R.string.already_owned)), mInventory.getPurchase(mSku));
                    } else {
                        // SKUs listed as unmanaged are bought as subscriptions, all others as
                        // in-app items; the result returns through onActivityResult and then
                        // mBaseListener.
                        mHelper.launchPurchaseFlow((Activity) mContext, mSku, isManagedSku(mSku) ? IabHelper.ITEM_TYPE_INAPP : IabHelper.ITEM_TYPE_SUBS, PURCHASE_REQUEST_CODE,
                                mBaseListener, "");
                    }
                } else {
                    addNewAction(new InventoryAction());
                }
            } else if (mSetupState == SetupState.SETUP_FAIL) {
                mTargetActions.clear();
                mFailureListener.onBillingFailure(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_ERROR, "Billing setup error"), Action.INVENTORY);
            } else {
                addNewAction(new SetupAction());
            }
        }
    }

    private class ActivityResultAction extends BillingAction {
        int requestCode;
        int resultCode;
        Intent data;

        /**
         * Clearing in the constructor runs before addNewAction, so the result is the only queued
         * entry and no duplicate check can drop it.
         */
        public ActivityResultAction(int requestCode, int resultCode, Intent data) {
            super(Action.ACTIVITY_RESULT);
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
            mTargetActions.clear();
            LogUtil.d(getClass(), "Add result to action");
        }

        @Override
        public void doWork() {
            LogUtil.d(getClass(), "Do activity result");
            // IabHelper delivers the outcome to mBaseListener.onIabPurchaseFinished, which also
            // clears the queue on most responses.
            mHelper.handleActivityResult(requestCode, resultCode, data);
            mTargetActions.clear();
        }
    }

    private class ConsumeAction extends BillingAction {

        /**
         * Emptying the queue lets consume start fresh, and detaching the inventory callback keeps
         * a refresh triggered here from calling a caller's inventory callback.
         */
        public ConsumeAction(String sku) {
            super(Action.CONSUME);
            mSku = sku;
            mTargetActions.clear();
            LogUtil.d(getClass(), "Add consume to action: " + sku);
            mInventoryListener = null;
        }

        /**
         * Unlike buy, a failed setup is retried here through SetupAction, which rebuilds the
         * helper.
         */
        @Override
        public void doWork() {
            if (mSetupState == SetupState.SETUP_OK) {
                if (mInventoryState == InventoryState.INVENTORY_OK) {
                    Purchase purchase = mInventory.getPurchase(mSku);
                    if (purchase != null) {
                        mHelper.consumeAsync(purchase, mBaseListener);
                    } else {
                        mTargetActions.clear();
                    }
                } else {
                    addNewAction(new InventoryAction());
                }
            } else {
                addNewAction(new SetupAction());
            }
        }
    }

    //-----------------------<<<<< end actions >>>>>>------------------------------------

    private class BillingHelperBaseListener implements IabHelper.OnIabSetupFinishedListener, IabHelper.QueryInventoryFinishedListener, IabHelper.OnIabPurchaseFinishedListener, IabHelper.OnConsumeFinishedListener {
        /**
         * Every consume outcome ends the queue; on success the cached inventory no longer lists
         * the SKU, keeping later buy checks current.
         */
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            mTargetActions.clear();
            if (result.isSuccess()) {
                result.markConsumed();
                if (mInventory != null) {
                    mInventory.erasePurchase(purchase.getSku());
                }
                if (mPurchaseListener != null) {
                    mPurchaseListener.onIabPurchaseFinished(result, purchase);
                }
            } else {
                mFailureListener.onBillingFailure(result, Action.CONSUME);
            }
        }

        /**
         * Receives the outcome of launchPurchaseFlow. OK adds the purchase to the cache and
         * notifies the caller; cancel clears silently; other known errors and unknown codes clear
         * the queue and report a BUY failure.
         */
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result != null) {
                Log.i(TAG, "onIabPurchaseFinished: " + result.toString());
            }
            switch (result.getResponse()) {
                case IabHelper.BILLING_RESPONSE_RESULT_OK:
                    Log.i("TAG_IAP", "BILLING_RESPONSE_RESULT_OK");
                    mTargetActions.clear();
                    if (mInventory != null) {
                        mInventory.addPurchase(purchase);
                    }
                    if (mPurchaseListener != null) {
                        mPurchaseListener.onIabPurchaseFinished(result, purchase);
                    }
                    Log.i("TAG_IAP", "Purchase token received");
                    break;
                case IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED:
                    Log.i("TAG_IAP", "BILLING_RESPONSE_RESULT_USER_CANCELED");
                    mTargetActions.clear();
                    break;

                case IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE:
                    Log.i("TAG_IAP", "Billing not supported by your phone.");
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;

                case IabHelper.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE:
                    Log.i("TAG_IAP", "Item does not exist");
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;

                case IabHelper.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR:
                    Log.i("TAG_IAP", "Developer error");
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;

                case IabHelper.BILLING_RESPONSE_RESULT_ERROR:
                    Log.i("TAG_IAP", "Billing fatal error");
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;

                case IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED:
                    Log.i("TAG_IAP", "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
                    // getCurrentSku reads the BUY entry still in the queue, so the owned purchase
                    // is looked up before any clear; without cached purchases, an inventory
                    // refresh is queued instead.
                    if (mInventory != null && mInventory.getSkuPurchases().size() > 0) {
                        Purchase ownedPurchase = mInventory.getPurchase(getCurrentSku());
                        if (ownedPurchase != null) {
                            mTargetActions.clear();
                            mBaseListener.onIabPurchaseFinished(result, ownedPurchase);
                        }
                    } else {
                        addNewAction(new InventoryAction());
                    }

                    break;

                case IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED:
                    Log.i("TAG_IAP", "Item is not owned error");
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
                    break;

                default:
                    Log.i("TAG_IAP", "Unknown error");
                    mTargetActions.clear();
                    mFailureListener.onBillingFailure(result, Action.BUY);
            }
        }

        /**
         * On failure the state becomes SETUP_FAIL but the queue stays, so the next setup attempt
         * rebuilds the helper; on success the SETUP entry is closed and the queue continues as a
         * non-user call.
         */
        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.i(TAG, "onIabSetupFinished: " + result.toString());
            if (!result.isSuccess()) {
                mSetupState = SetupState.SETUP_FAIL;
                mFailureListener.onBillingFailure(result, Action.SETUP);
            } else {
                mSetupState = SetupState.SETUP_OK;
                mHelper.enableDebugLogging(false);
                closeAction(Action.SETUP);
                checkAndDoNext(false);
            }
        }

        /**
         * A failed query drops all pending work, since buy and consume depend on it; success
         * caches the inventory, notifies any inventory callback, closes the INVENTORY entry and
         * continues the queue.
         */
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            Log.i(TAG, "onQueryInventoryFinished: " + result.toString());

            if (result.isFailure()) {
                mInventoryState = InventoryState.INVENTORY_FAIL;
                mTargetActions.clear();
                mFailureListener.onBillingFailure(result, Action.INVENTORY);
            } else {
                mInventoryState = InventoryState.INVENTORY_OK;
                mInventory = inv;
                if (mInventoryListener != null) {
                    mInventoryListener.callback(mInventory);
                }
                closeAction(Action.INVENTORY);
                checkAndDoNext(false);
            }
        }
    }

    /**
     * SKU of the first queued BUY action, or an empty string when none is queued.
     */
    public String getCurrentSku() {
        for (BillingAction action : mTargetActions) {
            if (action.mAction.equals(Action.BUY)) {
                return action.mSku;
            }
        }
        return "";
    }

    /**
     * Consumes straight away, bypassing the queue, when the cached inventory has the purchase;
     * otherwise it only queues an inventory refresh and does not consume afterwards.
     */
    public void queryConsume(String sku) {
        if (mInventory == null || mInventory.getPurchase(sku) == null) {
            addNewAction(new InventoryAction());
        } else {
            mHelper.consumeAsync(mInventory.getPurchase(sku), mBaseListener);
        }
    }

    /**
     * Managed entries are checked first, so a SKU in both lists counts as managed, and one in
     * neither also returns true; both sides are trimmed, so " gold " matches "gold".
     */
    public boolean isManagedSku(String sku) {
        for (String managedSku : mContext.getResources().getStringArray(R.array.managed_skus)) {
            if (managedSku.trim().equals(sku.trim())) {
                return true;
            }
        }
        for (String unmanagedSku : mContext.getResources().getStringArray(R.array.unmanaged_skus)) {
            if (unmanagedSku.trim().equals(sku.trim())) {
                return false;
            }
        }
        return true;
    }
}
