/*
 * Lets the user pick one of three in-app products, buys it through Google Play billing, and then
 * credits coins on the server. onCreate creates the BillingProcessor and wires three rows so that
 * at most one is selected; the charge button starts a purchase for whichever row is selected. When
 * the billing handler reports a finished purchase, chargeKokoa turns the product id into a coin
 * count and posts it to the server. On a 200 reply it stores the new wallet sum, consumes the
 * purchase, shows an alert and sends a profile-update event. The isLoading flag turns away a
 * second server call while one is still in flight.
 */
package com.pelvirel.app.ui.charge;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.pelvirel.app.R;
import com.pelvirel.app.base.BaseActivity;
import com.pelvirel.app.base.dialog.AlertPopup;
import com.pelvirel.app.base.event.CommonEvent;
import com.pelvirel.app.base.event.LocalEventBus;
import com.pelvirel.app.base.listener.RequestListener;
import com.pelvirel.app.base.network.Http;
import com.pelvirel.app.base.network.HttpBaseService;
import com.pelvirel.app.base.utils.CommonUtils;
import com.pelvirel.app.base.utils.DataShareUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KokoaChargeActivity extends BaseActivity {

    /**
     * Static, so it is shared by every instance; each onCreate replaces it with an empty list, and
     * onBillingInitialized then appends the listing details for products A and B.
     */
    public static ArrayList<SkuDetails> mProducts;

    private BillingProcessor billingProcessor;
    private AlertPopup mAlertPopup;

    /**
     * Handed to the BillingProcessor constructor together with the handler below.
     */
    private String mLicenseKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    /**
     * The three product ids serve two purposes: the charge button passes one to purchase, and
     * chargeKokoa compares the purchased id against them to choose the coin amount.
     */
    private String mProductIdA = "kokoa_point";
    private String mProductIdB = "kokoa_point_b";
    private String mProductIdC = "kokoa_point_c";

    /**
     * Set to true when a server charge request starts, and cleared in every callback path of that
     * request, including the finally blocks.
     */
    private boolean isLoading = false;

    private int mCostA;
    private int mPointA;

    private int mCostB;
    private int mPointB;

    private Button btn_charge;
    private LinearLayout ll_product_a;
    private LinearLayout ll_product_b;
    private LinearLayout ll_product_c;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CommonUtils.log(this.getClass());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_kokoa_charge);

        // 네비게이션바
        ImageButton btn_navy_menu = (ImageButton) findViewById(R.id.btn_navy_menu);
        btn_navy_menu.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.tv_navy_tile)).setText(R.string.text_charge_title);
        ((TextView) findViewById(R.id.tv_navy_sub_tile)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_navy_sub_tile)).setText(R.string.text_charge_1);

        ImageButton btn_back = (ImageButton) findViewById(R.id.btn_navy_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(v -> {
            onBackPressed();
        });

        // The billing library reports initialisation, purchases and errors through iBillingHandler
        // rather than through return values.
        billingProcessor = new BillingProcessor(this, mLicenseKey, iBillingHandler);
        billingProcessor.initialize();
        mProducts = new ArrayList<>();

        btn_charge = (Button) findViewById(R.id.btn_charge);
        ll_product_a = (LinearLayout) findViewById(R.id.ll_product_a);
        ll_product_b = (LinearLayout) findViewById(R.id.ll_product_b);
        ll_product_c = (LinearLayout) findViewById(R.id.ll_product_c);

        // Each row click selects only its own row and switches the charge button to the primary
        // style; until the first click the button keeps the grey look set at the end of onCreate.
        ll_product_a.setOnClickListener(v -> {
            ll_product_a.setSelected(true);
            ll_product_b.setSelected(false);
            ll_product_c.setSelected(false);
            btn_charge.setBackgroundResource(R.drawable.btn_primary_color);
            btn_charge.setTextColor(Color.parseColor("#ffffff"));
        });
        ll_product_b.setOnClickListener(v -> {
            ll_product_a.setSelected(false);
            ll_product_b.setSelected(true);
            ll_product_c.setSelected(false);
            btn_charge.setBackgroundResource(R.drawable.btn_primary_color);
            btn_charge.setTextColor(Color.parseColor("#ffffff"));
        });
        ll_product_c.setOnClickListener(v -> {
            ll_product_a.setSelected(false);
            ll_product_b.setSelected(false);
            ll_product_c.setSelected(true);
            btn_charge.setBackgroundResource(R.drawable.btn_primary_color);
            btn_charge.setTextColor(Color.parseColor("#ffffff"));
        });

        // Rows are checked in A, B, C order, and only one can be selected at a time; if no row was
        // ever clicked, the tap does nothing.
        btn_charge.setOnClickListener(v -> {
            boolean a = ll_product_a.isSelected();
            boolean b = ll_product_b.isSelected();
            boolean c = ll_product_c.isSelected();
            if (a) {
                billingProcessor.purchase(this, mProductIdA);
            } else if (b) {
                billingProcessor.purchase(this, mProductIdB);
            } else if (c) {
                billingProcessor.purchase(this, mProductIdC);
            }
        });
        // Starting look for the button: light grey background and black text, which stays until a
        // product row is chosen.
        btn_charge.setBackgroundColor(Color.parseColor("#eeeeee"));
        btn_charge.setTextColor(Color.parseColor("#000000"));
    }

    // 구매 처리 리스너
    private BillingProcessor.IBillingHandler iBillingHandler = new BillingProcessor.IBillingHandler() {
        // Only productId is used to credit coins; the TransactionDetails are ignored.
        @Override
        public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
            CommonUtils.log("@# -onProductPurchased- : " + productId);
            chargeKokoa(productId);
        }

        @Override
        public void onPurchaseHistoryRestored() {
            CommonUtils.log("@# -onPurchaseHistoryRestored-");
        }

        @Override
        public void onBillingError(int errorCode, @Nullable Throwable error) {
            // Billing errors are logged only, and the user gets no message.
            CommonUtils.log("@# -onBillingError- : " + errorCode);
        }

        @Override
        public void onBillingInitialized() {
            // Fetches listing details for products A and B into mProducts and logs the price and
            // title of the first entry.
            CommonUtils.log("@# -onBillingInitialized-");
            mProducts.add(billingProcessor.getPurchaseListingDetails(mProductIdA));
            mProducts.add(billingProcessor.getPurchaseListingDetails(mProductIdB));

            CommonUtils.log("@#" + mProducts.get(0).priceText + " / " + mProducts.get(0).title);
        }
    };

    // 구매결과 처리
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handleActivityResult returns true when the result belongs to the billing purchase flow;
        // any other result is passed on to the superclass.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (billingProcessor != null) {
            // Releases the billing connection together with the activity.
            billingProcessor.release();
        }
        super.onDestroy();
    }

    // 구매처리 성공 시 코코아에게 코인 충전 처리함
    private void chargeKokoa(String productId) {
        // When offline, shows a snackbar and runs chargingFailure without contacting the server,
        // so the purchase stays unconsumed.
        if (!mConnection.isConnectingToInternet()) {
            openSnackbar(getString(R.string.text_alert_3), null, KokoaChargeActivity.this);
            chargingFailure();
            return;
        }

        // While a charge request is still in flight, a further call returns silently.
        if (isLoading) {
            return;
        }

        isLoading = true;
        showLoadingDialog();

        Http http = new Http();
        HashMap<String, Object> map = new HashMap<>();
        // The body carries the logged-in user's seq and token along with fixed menu and deal_type
        // values.
        map.put("user_seq", DataShareUtils.shared().LOGIN_DAO.user_seq);
        map.put("token", DataShareUtils.shared().LOGIN_DAO.token);
        map.put("menu", 50);
        map.put("deal_type", 1);


        int coin = 0;

        // The coin count comes from the product: A gives 100, B gives 300 + 50 = 350, and C gives
        // 500 + 100 = 600; any other id leaves coin at 0, and 0 is what gets sent.
        if (productId.equals(String.valueOf(mProductIdA))) {
            coin = 100;
        } else if (productId.equals(String.valueOf(mProductIdB))) {
            coin = 300 + 50;
        } else if (productId.equals(String.valueOf(mProductIdC))) {
            coin = 500 + 100;
        }

        map.put("coins", coin);

        // Both failure callbacks run chargingFailure, clear isLoading and hide the loading dialog,
        // so a new charge can be tried.
        http.requestDataWithLaw(new RequestListener() {
            @Override
            public void onRequestFail() {
                chargingFailure();
                isLoading = false;
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail");
            }

            @Override
            public void onRequestFail(int code) {
                chargingFailure();
                isLoading = false;
                hiddenLoadingDialog();
                CommonUtils.log("onRequestFail ----->" + code);
            }

            @Override
            public void onRequestSuccess(String result) {

                // Request 성공시
                result = result.replace(" }", "}");

                CommonUtils.log("onRequestSuccess ----->" + result);
                // Before this check the reply has every " }" collapsed to "}"; an error reply
                // shows its "Message" field, and the finally block clears the loading state even
                // when parsing fails.
                if (CommonUtils.isErrorReply(result)) {
                    try {
                        chargingFailure();
                        JSONObject resultObject = new JSONObject(result);
                        String msg = CommonUtils.getJsonValue(resultObject, "Message", "");
                        openSnackbar(msg, null, KokoaChargeActivity.this);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        isLoading = false;
                        hiddenLoadingDialog();
                    }
                } else {
                    try {

                        JSONObject resultObject = new JSONObject(result);
                        // A missing "code" reads as 0, which counts as failure and shows the "msg"
                        // field instead.
                        int code = CommonUtils.getJsonValue(resultObject, "code", 0);
                        if (code == 200) {
                            // 200 성공
                            CommonUtils.log("@# 200 코코아 충전완료 : " + DataShareUtils.shared().LOGIN_DAO.userWallet);
                            // The server's coin_sum replaces the locally held wallet value,
                            // defaulting to 0 if the field is absent; the consume call below
                            // happens only on this 200 path.
                            DataShareUtils.shared().LOGIN_DAO.userWallet = CommonUtils.getJsonValue(resultObject, "coin_sum", 0);

                            // 구매된 항목 삭제
                            billingProcessor.consumePurchase(productId);

                            // 알럿
                            openAlertPopup(getString(R.string.text_alert_29), null);

                            // 월렛 정보 갱신 위해 이벤트 보냄.
                            CommonEvent commonEvent = new CommonEvent();
                            commonEvent.setData("EVENT_UPDATE_PROFILE");
                            // The event's data string "EVENT_UPDATE_PROFILE" lets receivers on the
                            // local bus tell this update apart from other CommonEvents.
                            LocalEventBus.getInstance(null).send(commonEvent);

                        } else {
                            // 200 아닌 다른 코드 성공
                            chargingFailure();
                            String msg = CommonUtils.getJsonValue(resultObject, "msg", "");
                            openSnackbar(msg, null, KokoaChargeActivity.this);
                        }

                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only printed, but the finally block
                        // still resets isLoading and hides the dialog.
                        e.printStackTrace();
                    } finally {
                        isLoading = false;
                        hiddenLoadingDialog();
                    }
                }
            }
        }, "/kokoa/coinProcessor.do", HttpBaseService.getJsonString(map));

    }

    // 충전실패 처리
    private void chargingFailure() {
    }
}
