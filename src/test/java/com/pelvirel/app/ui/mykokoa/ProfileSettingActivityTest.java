/*
 * Drives the profile screen end to end. It signs in, opens the profile from the home drawer and
 * checks the account fields the fake server seeded. It then tries a blank name and saves a new
 * name and a gallery photo. Assertions read the server's in-memory Store user directly, so each
 * save is checked where it lands. Finally the test goes back and checks that the home drawer shows
 * the same name and photo. photo() supplies the picked image as a file that the faked gallery
 * result points to.
 */
package com.pelvirel.app.ui.mykokoa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.pelvirel.app.AppTest;
import com.pelvirel.app.R;
import com.pelvirel.app.ui.home.HomeActivity;
import com.pelvirel.server.Store;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class ProfileSettingActivityTest extends AppTest {

  @Test
  public void profileShowsTheAccountAndSavesANewNameAndPhotoThatTheDrawerShows() throws Exception {
    HomeActivity home = signIn(EMAIL, PASSWORD);
    click(R.id.btn_navy_menu);
    click(R.id.ll_my_profile);
    ProfileSettingActivity profile = device.waitFor(ProfileSettingActivity.class);
    assertEquals("김민지", text(R.id.et_name));
    assertEquals(EMAIL, text(R.id.tv_email));
    assertEquals("서울 한국어 학당", text(R.id.tv_organ));

    // A blank name is refused on the screen.
    Store.User minji = server.store.byEmail(EMAIL);
    type(R.id.et_name, "  ");
    click(R.id.btn_save);
    assertEquals("이름을 입력해 주세요.", snackbar());
    assertEquals("김민지", minji.name);

    // A photo from the gallery, a new name, save.
    click(R.id.btn_photo);
    // The gallery never answers on its own: the pick intent is the latest entry in device.outside,
    // and receiveResult hands the activity the photo's file URI as if the user had chosen it.
    Intent pick = device.outside.get(device.outside.size() - 1);
    assertEquals(Intent.ACTION_PICK, pick.getAction());
    shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
    type(R.id.et_name, "이민지");
    click(R.id.btn_save);
    // The save runs asynchronously, so the test polls for up to 10 seconds for the success
    // snackbar before reading the stored values.
    device.waitFor(() -> "프로필이 수정되었습니다.".equals(snackbar()), 10000);
    assertEquals("프로필이 수정되었습니다.", snackbar());
    assertEquals("이민지", minji.name);
    // The picked file is a PNG, but the stored image is a JPEG data URI, so the app re-encodes the
    // photo before it is sent.
    assertTrue(minji.image.startsWith("data:image/jpeg;base64,"));

    // The drawer was told to refresh: the new name and photo show there.
    device.back();
    assertEquals(home, device.current());
    assertEquals("이민지", text(R.id.tv_nickname));
    Bitmap shown = ((RoundedDrawable) ((ImageView) view(R.id.iv_profile)).getDrawable()).getSourceBitmap();
    // The centre pixel must equal the green that photo() painted, which ties the drawer's picture
    // to the saved photo.
    assertEquals(Color.GREEN, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
  }

  /** A picture in the gallery: a green square. */
  private File photo() throws Exception {
    // Every pixel is painted green, so any pixel read back later, the centre one included, has a
    // known expected value.
    Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
    new Canvas(bitmap).drawColor(Color.GREEN);
    File file = new File(device.app.getCacheDir(), "gallery.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
