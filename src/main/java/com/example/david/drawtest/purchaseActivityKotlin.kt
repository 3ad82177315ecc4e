/*
 * Sells one in-app product through the Play Billing library and records ownership as a boolean in
 * private shared preferences. onCreate reads the saved theme, colors and purchase flag, and
 * connects the billing client only when no purchase is recorded. Once connected, product details
 * are queried, and their arrival reveals the buy and restore buttons. A buy tap launches the
 * billing flow, whose result reaches onPurchasesUpdated, which acknowledges each completed
 * purchase and then writes the flag. Restore queries purchase history and writes the same flag
 * when a record names a product already loaded into itemsList.
 */
package com.example.david.drawtest

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.common.util.CollectionUtils
import com.google.android.material.snackbar.Snackbar

import java.sql.DriverManager
import java.util.ArrayList

class purchaseActivityKotlin : AppCompatActivity(), PurchasesUpdatedListener, PurchaseHistoryResponseListener, ConsumeResponseListener {
    /**
     * Assigned only in setupBillingClient, which runs only when no purchase is recorded, so any
     * use before that throws an uninitialized-property error.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Read once in onCreate; later purchases and restores write the preference but leave this
     * field unchanged.
     */
    var purchaseState:Boolean=false
    lateinit var sharedPreference: SharedPreferences //read write local storage
    var skuDetails: SkuDetails? = null

    /**
     * Product ids sent to querySkuDetailsAsync once the billing connection is ready.
     */
    private val skuList = CollectionUtils.listOf("remove_ads")
    private val TestSkuList = CollectionUtils.listOf("android.test.purchased",
        "android.test.canceled", "android.test.item_unavailable")


    /**
     * Filled by loadAllSKUs with each returned "inapp" product; the buy handler reads index 0,
     * which exists once the buttons have been made visible.
     */
    private var itemsList = ArrayList<SkuDetails>()




    /**
     * Stays "0" unless a returned product's id equals "pro_feature".
     */
    var upgradePrice = "0"
    /**
     * Name of the preference file; the keys below are looked up inside it.
     */
    val mypreference = "mypref2"
    var TColor = "colorKey"
    var SColor = "SecondColorKey"

    val upgradePayment = "upgradePayment"
    var colorPrimaryKey="colorPrimaryKey"

    var themecolor:String? = ""
    var colorPrimary:String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {

        sharedPreference = getSharedPreferences(mypreference,
            Context.MODE_PRIVATE)



        // Falls back to "blue", "#2196f3" and false when a key has never been written.
        themecolor = sharedPreference.getString(TColor,"blue")
        colorPrimary = sharedPreference.getString(colorPrimaryKey,"#2196f3")
        purchaseState = sharedPreference.getBoolean(upgradePayment,false)
        val c= this
        val def = ContextCompat.getColor(c, R.color.Blue)
        val SecondColor = sharedPreference.getInt(SColor,def)
        // Runs before super.onCreate and setContentView, so whatever it applies to this context
        // comes before view inflation.
        Theme_MainActivity().LoadTheme(themecolor, c)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.purchase_activity_kotlin)
        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The billing connection is made only for unpurchased users; otherwise the text becomes a
        // thank-you and the two explanatory views are removed from layout.
        if (!purchaseState){

            setupBillingClient()
        }
        else{

            val displayText:TextView = findViewById(R.id.textView1) as TextView
            displayText.setText("THANK YOU FOR YOUR PURCHASE!")
            val t2:TextView = findViewById(R.id.textView2) as TextView
            t2.visibility = View.GONE
            val t3:TextView = findViewById(R.id.textView3) as TextView
            t3.visibility = View.GONE
        }
        // Both buttons start invisible and become visible only when product details arrive, so a
        // user already marked as purchased never sees them.
        val buttonclick:Button = findViewById(R.id.buttonBuyProduct) as Button
        buttonclick.setBackgroundColor(SecondColor)
        val button=findViewById(R.id.buttonBuyProduct) as Button
        button.visibility = View.INVISIBLE
        val button3=findViewById(R.id.buttonRestore) as Button
        button3.visibility=View.INVISIBLE
        // itemsList[0] would throw on an empty list; the button is visible only after at least one
        // product has been added.
        findViewById<Button>(R.id.buttonBuyProduct).setOnClickListener {
             openPurchaseUI(itemsList[0])
        }

        findViewById<Button>(R.id.buttonRestore).setOnClickListener {
            loadPurchasedProducts("inapp")
        }

    }

    /**
     * The outcome of the launched purchase screen is delivered to onPurchasesUpdated, because this
     * activity is the client's listener.
     */
    private fun openPurchaseUI(skuDetails: SkuDetails) {
        val billingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        billingClient.launchBillingFlow(this, billingFlowParams)

    }
    private fun setupBillingClient() {
        // Unused listener; this activity is registered as the purchase listener instead.
        val purchasesUpdatedListener: PurchasesUpdatedListener = PurchasesUpdatedListener { _, _ ->
        }
        // The builder is given enablePendingPurchases and this activity as the
        // PurchasesUpdatedListener before build.
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()

        // Asynchronous: product loading starts only inside the success callback, and a disconnect
        // is logged without reconnecting.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready.
                    logger(this@purchaseActivityKotlin, "Setup Billing Done")

                    // Load the details of the in-app products
                    loadAllSKUs("inapp",skuList)

                }
            }

            override fun onBillingServiceDisconnected() {
                logger(this@purchaseActivityKotlin, "Failed")
            }
        })



    }
    private fun loadAllSKUs(type:String,SKUList:List<String>){
        // When the client is not ready, no query is made and the buttons stay hidden.
        if (billingClient.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(SKUList).setType(type)
                .build()
            billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                // Process the result.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    for (skuDetails in skuDetailsList) {
                        // Each "inapp" result is appended, so a second successful query would add
                        // duplicate entries.
                        if (type == "inapp") {
                            findViewById<Button>(R.id.buttonBuyProduct).visibility =
                                View.VISIBLE
                            findViewById<Button>(R.id.buttonRestore).visibility = View.VISIBLE
                            itemsList.add(skuDetails)
                        }
                        val sku = skuDetails.sku
                        val price = skuDetails.price
                        if ("pro_feature" == sku) {
                            upgradePrice = price
                        } else if ("gas" == sku) {
                            // Nothing to do for this product.
                        }
                    }
                    // Safe to index here because the list was checked to be non-empty above.
                    logger(this, skuDetailsList[0].description)

                }
            }
        } else {
            // DriverManager.println writes to the JDBC log writer and prints only when one has
            // been set.
            DriverManager.println("Billing Client not ready")
        }

    }
    override fun onPurchasesUpdated(
        billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null) {
            for (purchase in purchases) {
                // Pending or unspecified purchases are skipped, so only completed ones are
                // acknowledged and can set the flag.
                if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
                    continue
                }
                val mPurchaseToken = purchase.purchaseToken
                acknowledgePurchase(mPurchaseToken)


            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            logger(this, "User Cancelled")
            logger(this, billingResult.debugMessage.toString())

        } else if(billingResult.responseCode == BillingClient.BillingResponseCode.ERROR){
            logger(this, billingResult.debugMessage.toString())

        }
        else {
            logger(this, billingResult.debugMessage.toString())

            // Handle any other error codes.
        }
    }
    /**
     * The flag is written only after Play confirms the acknowledgement with OK, and commit saves
     * it synchronously before returning.
     */
    private fun acknowledgePurchase(purchaseToken: String) {
        val acknowledgePurchaseParams =
            AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()
        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
            if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                val responseCode = billingResult.responseCode
                val debugMessage = billingResult.debugMessage
                logger(this, debugMessage)
                logger(this, responseCode)

                Toast.makeText(this,getString(R.string.item_purchased),Toast.LENGTH_SHORT).show()
                val editor = sharedPreference.edit()
                editor.putBoolean(upgradePayment,true)
                editor.commit()
            }

        }
    }
    /**
     * Consuming the purchase lets the same product be bought again; the callback given here
     * ignores its result.
     */
    private fun resellProduct(purchaseToken: ConsumeParams) {

        billingClient.consumeAsync(purchaseToken) { responseCode, outToken ->
        }
    }
    /**
     * Reads the response code without acting on it.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        billingResult.responseCode
    }
    /**
     * History results go to onPurchaseHistoryResponse, because this activity is passed as the
     * listener.
     */
    private fun loadPurchasedProducts(productType:String) {

        billingClient.queryPurchaseHistoryAsync(productType,this)
    }
    /**
     * Each history record is compared with every loaded product, for example one record listing
     * "remove_ads" with itemsList holding that product gives one write and one snackbar; if
     * itemsList is empty, nothing is restored.
     */
    override fun onPurchaseHistoryResponse(billingResult: BillingResult, purchaseHistoryList: List<PurchaseHistoryRecord>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchaseHistoryList != null && purchaseHistoryList.isNotEmpty()) {
            for (purchase in purchaseHistoryList) {
                for (item in this.itemsList) {
                    if (item.sku in purchase.skus) {

                        val editor = sharedPreference.edit()
                        editor.putBoolean(upgradePayment,true)
                        editor.commit()
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.purchase_restored), Snackbar.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
    /**
     * After the default back handling finishes this activity, MainActivity is started explicitly.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val intent =Intent(this,MainActivity::class.java)
        startActivity(intent)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.getItemId()) {
            // The toolbar's up arrow takes the same path as the back button.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> false
        }
    }
}
