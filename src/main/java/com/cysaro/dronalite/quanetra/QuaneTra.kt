/*
 * Keeps one shared instance, created from a Context through the singleton holder, that owns up to
 * two certificate pinning stores: a primary store and a flavor store, which is built only when its
 * list address is non-empty. Both stores are set up with the same embedded key and the "API"
 * identifier. A store whose setup throws stays null and is skipped everywhere later.
 * updateCertStores refreshes both stores without forcing, and isCertificateTrusted checks a
 * certificate against one store, falls back to the other, and forces updates of both when no pins
 * were found.
 */
package com.cysaro.dronalite.quanetra

import android.content.Context
import android.util.Base64
import dhq__.singleton.SingletonHolder
import com.cysaro.dronalite.Utils.Utils
import com.wultra.android.sslpinning.CertStore
import com.wultra.android.sslpinning.CertStoreConfiguration
import com.wultra.android.sslpinning.DefaultUpdateObserver
import com.wultra.android.sslpinning.UpdateMode
import com.wultra.android.sslpinning.UpdateResult
import com.wultra.android.sslpinning.UpdateType
import com.wultra.android.sslpinning.ValidationResult
import com.wultra.android.sslpinning.service.WultraDebug
import java.net.URL
import app.notification.ServerUrl
import java.security.cert.X509Certificate

class QuaneTra private constructor(context: Context) {
    /**
     * The constructor is private, so instances come only through this companion.
     */
    companion object : SingletonHolder<QuaneTra, Context>(::QuaneTra)


    /**
     * Decoded from Base64 with NO_WRAP each time a store is configured, so both stores use the
     * same key.
     */
    private val publicKey = "BJ8i8bNORigwxRRTGODdOolbEIC+91lR7SJTJKz8DoYNu4jwj5NruCB63ryXTNqkKRME4bVQ9Cq8OcPqSPvjCcU="
    /**
     * Passed through ServerUrl.rewrite before use, unlike flavorUrl.
     */
    private val primaryUrl = "https://pinning.example/pinning.json"
    // Optional flavor-specific pinning list; empty means no flavor cert store is created.
    private val flavorUrl  = ""
    private var flavorCertStore: CertStore? = null
    private var primaryCertStore: CertStore? = null

/**
 * The flavor store is created before the primary one, and either may end up null.
 */
init {
    if (flavorUrl.isNotEmpty()) {
        flavorCertStore = fnGetCertStoreFlavor(context)
    }
    primaryCertStore = fnGetCertStorePrimary(context)

}

    /**
     * Any exception, such as a malformed URL or an undecodable key, is logged and turns into null,
     * so a bad flavor setup never stops construction.
     */
    private fun fnGetCertStoreFlavor(context: Context): CertStore? {
        return try {
            val decodedKey = Base64.decode(publicKey, Base64.NO_WRAP)
            val builder = CertStoreConfiguration.Builder(URL(flavorUrl), decodedKey)
            val n = builder.identifier("API")
            val config = n.build()
            CertStore.createDefault(config, context)
        } catch (e: Exception) {
            Utils.logException(e,"fnGetCertStoreFlavor","QuaneTra")
            null
        }
    }

    /**
     * Same as the flavor setup, except that the address is rewritten first; a failure leaves
     * primaryCertStore null.
     */
    private fun fnGetCertStorePrimary(context: Context): CertStore? {
        return try {
            val decodedKey = Base64.decode(publicKey, Base64.NO_WRAP)
            val builder = CertStoreConfiguration.Builder(URL(ServerUrl.rewrite(primaryUrl)), decodedKey)
            val n = builder.identifier("API")
            val config = n.build()
            CertStore.createDefault(config, context)
        } catch (e: Exception) {
            Utils.logException(e,"fnGetCertStorePrimary","QuaneTra")
            null
        }
    }

    /**
     * Logging is set to the release level before either update runs, and safe calls skip any store
     * that is null.
     */
    fun updateCertStores() {
        WultraDebug.loggingLevel = WultraDebug.WultraLoggingLevel.RELEASE
        val nonInteractive = UpdateMode.DEFAULT
        updateFlavorCertStore(nonInteractive)
        updatePrimaryCertStore(nonInteractive)
    }


    private fun updateFlavorCertStore(mode : UpdateMode){
        // The observer only logs the outcome; a failed update is not retried here.
        flavorCertStore?.update(mode,object : DefaultUpdateObserver() {
            override fun continueExecution() {
                Utils.logByLevel("d", "Dynamic QuaneTra Certificate","Certstore is likely up-to-date, you can resume execution of your code.")
            }

            override fun handleFailedUpdate(updateType: UpdateType, updateResult: UpdateResult) {
                Utils.logByLevel("e", "Dynamic QuaneTra Certificate","There was an error during the update, present an error to the user.")
            }
        })
    }

    private fun updatePrimaryCertStore(mode: UpdateMode) {
        primaryCertStore?.update(mode, object : DefaultUpdateObserver() {
            override fun continueExecution() {
                Utils.logByLevel("d", "Dynamic QuaneTra Certificate", "Certstore is likely up-to-date, you can resume execution of your code.")
            }

            override fun handleFailedUpdate(updateType: UpdateType, updateResult: UpdateResult) {
                Utils.logByLevel("e", "Dynamic QuaneTra Certificate", "There was an error during the update, present an error to the user.")
            }
        })
    }


    /**
     * Example: with isFlavorTrustOnly true and a flavor store that returns UNTRUSTED, the primary
     * store is checked next, and a TRUSTED result there makes this return true. The fallback in
     * the other branch runs only when primaryCertStore exists.
     */
    fun isCertificateTrusted(certificate: X509Certificate, isFlavorTrustOnly : Boolean): Boolean {

        var validationResult  =  ValidationResult.EMPTY
        if (isFlavorTrustOnly) {
            if (flavorCertStore != null ) {
                validationResult = flavorCertStore!!.validateCertificate(certificate)
                if(validationResult != ValidationResult.TRUSTED) {
                    if (primaryCertStore != null){
                        validationResult = primaryCertStore!!.validateCertificate(certificate)
                    }
                }
            } else  {
                if (primaryCertStore != null)
                    validationResult =  primaryCertStore!!.validateCertificate(certificate)
            }
        } else {

            if (primaryCertStore != null) {
                validationResult = primaryCertStore!!.validateCertificate(certificate)
                if(validationResult != ValidationResult.TRUSTED) {
                    if (flavorCertStore != null ){
                        validationResult = flavorCertStore!!.validateCertificate(certificate)
                    }
                }
            }
        }

        // No pinned certificates available yet: force a refresh of both stores.
        if (validationResult == ValidationResult.EMPTY) {
            // This call still returns false, because its result was fixed before the forced
            // updates ran; only later calls can see refreshed pins.
            updatePrimaryCertStore(UpdateMode.FORCED)
            updateFlavorCertStore(UpdateMode.FORCED)
        }
        // Only TRUSTED gives true, and every other result, EMPTY included, gives false.
        return validationResult == ValidationResult.TRUSTED
    }
}
