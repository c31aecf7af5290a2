package com.pelvirel.app.ui.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.base.utils.DataShareUtils;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.server.Store;

import java.lang.reflect.Field;

import org.junit.Test;

public class KokoaChargeActivityTest extends AppTest {

  @Test
  public void billingAnswersUnpaidAndOnlyAPurchaseCallbackCreditsTheProductsCoins() throws Exception {
    HomeActivity home = signIn(EMAIL, PASSWORD);
    click(R.id.btn_navy_menu);
    click(R.id.ll_my_kokoa_charge);
    KokoaChargeActivity charge = device.waitFor(KokoaChargeActivity.class);
    Store.User minji = server.store.byEmail(EMAIL);

    // No store on this device: the purchase does not start and no coins are added.
    int sent = device.outside.size();
    click(R.id.ll_product_b);
    click(R.id.btn_charge);
    assertEquals(sent, device.outside.size());
    // The wallet starts at 150 for this user.
    assertEquals(150, minji.wallet);

    // The purchase callback, as Google Play would call it for the second product (300 + 50 coins).
    Field handler = KokoaChargeActivity.class.getDeclaredField("iBillingHandler");
    handler.setAccessible(true);
    ((BillingProcessor.IBillingHandler) handler.get(charge)).onProductPurchased("kokoa_point_b", null);
    device.waitFor(() -> shows("코인이 충전되었습니다."), 5000);
    assertTrue(shows("코인이 충전되었습니다."));
    // 150 + 300 + 50 = 500, the same on the server and in the local login record.
    assertEquals(500, minji.wallet);
    assertEquals(500, DataShareUtils.shared().LOGIN_DAO.userWallet);

    // The drawer was told: the new balance shows there.
    click(R.id.btn_confirm);
    device.back();
    assertEquals(home, device.current());
    assertEquals("500", ((TextView) view(R.id.tv_mykokoa)).getText().toString());
  }
}
