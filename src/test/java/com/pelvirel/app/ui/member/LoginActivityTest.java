package com.pelvirel.app.ui.member;

import static org.junit.Assert.assertEquals;

import com.pelvirel.app.AppTest;
import com.pelvirel.app.base.utils.DataShareUtils;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

  @Test
  public void emailSignInGoesHomeWithTheProfile() {
    signIn(EMAIL, PASSWORD);
    assertEquals("김민지", DataShareUtils.shared().LOGIN_DAO.user_name);
  }
}
