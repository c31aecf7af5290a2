/*
 * Registers a JCA provider named "AndroidKeyStore" with two services, an AES KeyGenerator and a
 * KeyStore, and both read and write one static alias-to-key map. install() replaces any provider
 * already registered under that name. After that, KeyGenerator.getInstance("AES",
 * "AndroidKeyStore") must be initialised with a KeyGenParameterSpec before generateKey(), which
 * files the new key under the spec's alias. KeyStore.getInstance("AndroidKeyStore") then finds,
 * lists and deletes those entries. Because the map is static, every Store instance sees the same
 * keys for as long as the class stays loaded.
 */
package com.pelvirel.app;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * The device's Android Keystore, which Robolectric does not have: the "AndroidKeyStore" provider with
 * AES keys made from a KeyGenParameterSpec and kept by alias outside the app's files, so they outlive
 * the app's process as on a device. Only what the app calls.
 */
final class AndroidKeyStoreStandIn extends Provider {

  /**
   * Nothing here clears this map. ConcurrentHashMap rejects null keys, so a null alias fails when
   * a key is stored.
   */
  private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

  private AndroidKeyStoreStandIn() {
    super("AndroidKeyStore", 1.0, "Android Keystore stand-in");
    // The JCA creates these classes by reflection from the names given here, so Generator and
    // Store must stay public static classes with no-argument constructors.
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", Generator.class.getName());
  }

  static void install() {
    // Security.addProvider does nothing and returns -1 when a provider with that name is already
    // installed, so the old one is removed first to let this one register.
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new AndroidKeyStoreStandIn());
  }

  public static class Generator extends KeyGeneratorSpi {
    private String mAlias;

    @Override
    protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
      // Only the alias is read from the spec; any other spec type throws ClassCastException.
      mAlias = ((KeyGenParameterSpec) spec).getKeystoreAlias();
    }

    @Override
    protected void engineInit(SecureRandom random) {
      throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
    }

    @Override
    protected void engineInit(int keySize, SecureRandom random) {
      throw new UnsupportedOperationException("a KeyGenParameterSpec is needed");
    }

    @Override
    protected SecretKey engineGenerateKey() {
      try {
        // Real 256-bit AES material comes from the JDK's SunJCE provider, whatever key size the
        // spec asks for.
        KeyGenerator aes = KeyGenerator.getInstance("AES", "SunJCE");
        aes.init(256);
        SecretKey key = aes.generateKey();
        // Generating again under an alias replaces its key. If engineInit never ran, mAlias is
        // null, and put throws an exception that ends up as the IllegalStateException below.
        KEYS.put(mAlias, key);
        return key;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
  }

  public static class Store extends KeyStoreSpi {
    @Override
    public Key engineGetKey(String alias, char[] password) {
      // The password is ignored, and an unknown alias gives null.
      return KEYS.get(alias);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
      return KEYS.containsKey(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
      return KEYS.containsKey(alias);
    }

    @Override
    public void engineDeleteEntry(String alias) {
      KEYS.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
      return Collections.enumeration(KEYS.keySet());
    }

    @Override
    public int engineSize() {
      return KEYS.size();
    }

    /**
     * The entries already live in KEYS, so KeyStore.load(null) only marks the store as
     * initialised.
     */
    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    /**
     * The store holds only secret keys, so there is no certificate data to return.
     */
    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
      return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
      return null;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
      return null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
      return false;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
      return null;
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      // Keys enter only through Generator.
      throw new UnsupportedOperationException("keys are made inside the Keystore");
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      throw new UnsupportedOperationException("keys are made inside the Keystore");
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException();
    }
  }
}
