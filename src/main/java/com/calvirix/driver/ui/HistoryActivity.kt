/*
 * Shows a tag's stored temperature history. It looks up the device for the tag id in the intent
 * and connects to it over BLE from a background thread. Once connected it reads history records
 * into a shared list, binds that list to a RecyclerView, and offers to queue it for upload. A
 * loading dialog opened in onCreate closes when the connect/read chain reports back, while a
 * 20-second watcher thread finishes the screen with a timeout error if no connect callback has set
 * isConnectBack. historyDataList is filled by read callbacks and later read by the adapter, the
 * back-press check and uploadData.
 */
package com.calvirix.driver.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calvirix.driver.R
import com.calvirix.driver.beacons.BeaconForm
import com.calvirix.driver.beacons.ServerSendBeaconsData
import com.calvirix.driver.bluetooth.BleDevicesManager
import com.calvirix.driver.bluetooth.HistoryData
import com.calvirix.driver.databinding.ActivityHistoryBinding
import com.calvirix.driver.utils.PreferenceUtil

class HistoryActivity : AppCompatActivity() {
    private var backButtonPressedTime: Long = 0
    private lateinit var binding: ActivityHistoryBinding
    private lateinit var historyManager: BleDevicesManager
    private lateinit var historyDataAdapter: HistoryDataAdapter
    /**
     * Appended to by onReadHistoryData; the adapter keeps this same list, and it is only bound
     * after reading ends, so no change notifications are sent.
     */
    private val historyDataList = ArrayList<HistoryData>()
    private var loadingDialog: Dialog? = null

    /**
     * Set from the device found for tagId; connectToDevice and onPause both dereference it with
     * !!.
     */
    private var macAddress: String? = null
    private var uploadMenuItem: MenuItem? = null
    private var tagName: String? = null
    private var tagId: String? = null
    /**
     * Set true by every connect callback, success or failure, so the 20-second watcher in
     * showLoadingPopup stays silent once any answer has come.
     */
    private var isConnectBack = false
    /**
     * True only after onConnect; it chooses whether history is read and whether onPause
     * disconnects.
     */
    private var isConnected = false


    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        historyManager = BleDevicesManager.getInstance(this)
        binding = ActivityHistoryBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.list.layoutManager = LinearLayoutManager(this)
        // Shown before the device lookup, so the 20-second watcher starts counting from here.
        showLoadingPopup()
        val bundle = intent.extras

        tagName = bundle?.getString("tagName")
        title = "History - $tagName"

        tagId = bundle?.getString("tagId")

        // The !! throws if the intent extras carry no tagId.
        val macAddressObtained = historyManager.getById(tagId!!)
        if (macAddressObtained != null) {
            this@HistoryActivity.macAddress = macAddressObtained.address
        } else {
            hideLoadingPopup()
            AlertDialog.Builder(this)
                .setTitle("Error")
                .setCancelable(false)
                .setMessage("Device not found")
                .setPositiveButton("OK") { _, _ ->
                    finish()
                }.show()
            // Returning here skips loadData, so no connection is attempted for an unknown tag.
            return
        }

        loadData()
    }

    /**
     * Both branches build the adapter and close the loading dialog, so a failed connection still
     * ends with an empty list on screen rather than a spinner.
     */
    fun loadData() {
        Thread {
            connectToDevice {
                if (isConnected) {
                    fetchData {
                        runOnUiThread {
                            historyDataAdapter = HistoryDataAdapter(historyDataList)
                            binding.list.adapter = historyDataAdapter
                            hideLoadingPopup()
                        }
                    }
                } else {
                    runOnUiThread {
                        historyDataAdapter = HistoryDataAdapter(historyDataList)
                        binding.list.adapter = historyDataAdapter
                        hideLoadingPopup()
                    }
                }

            }
        }.start()
    }
    /**
     * The runnable runs straight from onConnect, but on disconnect or connect error it runs only
     * after the user taps OK, so loadData's failure branch waits for that tap.
     */
    private fun connectToDevice(runnable: Runnable){
        historyManager.connectToDevice(macAddress!!, object :
            BleDevicesManager.OnConnectListener {
            override fun onConnect() {
                isConnected = true
                isConnectBack = true
                runnable.run()
            }

            override fun onDisconnected() {
                isConnectBack = true
                isConnected = false
                // Dialogs must be built on the UI thread; the loading popup is hidden first so the
                // error dialog is not covered by it.
                runOnUiThread {
                    hideLoadingPopup()
                    val positiveButtonClick =  { dialog: DialogInterface, _: Int ->
                        runnable.run()
                    }

                    val d = AlertDialog.Builder(this@HistoryActivity)
                        .setTitle("Error")
                        .setMessage("Device disconnected")
                        .setCancelable(false)
                        .setPositiveButton("OK", positiveButtonClick).create()
                    // Skips the dialog if the activity is already finishing, for example after the
                    // user has backed out.
                    if (!this@HistoryActivity.isFinishing){
                        d.show()
                    }
                }
            }

            override fun onConnectError() {
                isConnected = false
                isConnectBack = true
                runOnUiThread {
                    val positiveButtonClick =  { dialog: DialogInterface, _: Int ->
                        runnable.run()
                    }

                    val d = AlertDialog.Builder(this@HistoryActivity)
                        .setTitle("Error")
                        .setMessage("Connect to device error")
                        .setCancelable(false)
                        .setPositiveButton("OK", positiveButtonClick).create()
                    if (!this@HistoryActivity.isFinishing){
                        d.show()
                    }
                }
            }

        })
    }
    /**
     * Each record is appended as it arrives. Finishing runs the runnable at once, while a read
     * error runs it after OK, so records read before the error are still listed.
     */
    private fun fetchData(runnable: Runnable) {

        historyManager.startReadHistoryData(object :
            BleDevicesManager.OnReadHistoryDataListener {
            override fun onReadHistoryData(historyData: HistoryData) {
                historyDataList.add(historyData)
                // Menu items may only be changed on the UI thread; the upload action becomes
                // visible as soon as at least one record exists.
                runOnUiThread {
                    uploadMenuItem?.isVisible = true
                }
            }

            override fun onReadHistoryDataFinished() {
                runnable.run()
            }

            override fun onReadHistoryDataError() {
                val positiveButtonClick =  { dialog: DialogInterface, _: Int ->
                    runnable.run()
                }

                AlertDialog.Builder(this@HistoryActivity)
                    .setTitle("Error")
                    .setMessage("Read history data error")
                    .setCancelable(false)
                    .setPositiveButton("OK", positiveButtonClick).show()
            }

        })
    }

    private fun showLoadingPopup() {
        loadingDialog = Dialog(this)
        loadingDialog!!.setContentView(R.layout.dialog_loading)
        loadingDialog!!.setCancelable(false)
        loadingDialog!!.show()

        // Report a timeout if the device hasn't answered within 20 seconds
        Thread {
            // Waits 20000 ms, that is 20 seconds, regardless of what the connection does
            // meanwhile.
            Thread.sleep(20000)
            // If any connect callback has already answered, the thread simply ends.
            if (!isConnectBack){
                runOnUiThread {
                    if (loadingDialog?.isShowing == true){
                        loadingDialog?.dismiss()
                    }

                    // On timeout, tapping OK closes the whole screen instead of retrying.
                    val positiveButtonClick = { _: DialogInterface, _: Int ->
                        finish()
                    }
                    val d = AlertDialog.Builder(this@HistoryActivity)
                        .setTitle("Error")
                        .setMessage("Connect to device timeout")
                        .setCancelable(false)
                        .setPositiveButton("OK", positiveButtonClick).create()
                    if (!this@HistoryActivity.isFinishing){
                        d.show()
                    }
                }
            }

        }.start()

    }

    /**
     * Safe to call when the popup is already gone; dismiss on a dialog that is not showing does
     * nothing.
     */
    private fun hideLoadingPopup() {
        loadingDialog?.dismiss()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.history_menu, menu)
        // Kept so fetchData can reveal the upload action later; it starts hidden so an empty
        // history cannot be sent.
        uploadMenuItem = menu.findItem(R.id.action_send)
        uploadMenuItem?.isVisible = false
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_send) {
            // The beacons are handed to the send task first, then a dialog tells the user they are
            // queued and closes the screen on OK.
            uploadData()
            runOnUiThread {
                val positiveButtonClick =  { _: DialogInterface, _: Int ->
                    finish()
                }
                AlertDialog.Builder(this)
                    .setMessage("Temperature data has been queued and will be uploaded shortly")
                    .setCancelable(false)
                    .setPositiveButton("OK", positiveButtonClick).show()
            }

            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Holds the list it is given by reference and renders one history_item row per record, in list
     * order.
     */
    class HistoryDataAdapter(private val historyDataList: List<HistoryData>) :
        RecyclerView.Adapter<HistoryDataAdapter.HistoryDataViewHolder>() {

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): HistoryDataViewHolder {

            return HistoryDataViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.history_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: HistoryDataViewHolder, position: Int) {
            holder.bind(historyDataList[position])
        }

        override fun getItemCount(): Int {
            return historyDataList.size
        }

        inner class HistoryDataViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            private val temperatureTextView = itemView.findViewById<TextView>(R.id.temperature)
            private val lastUpdateTextView = itemView.findViewById<TextView>(R.id.readAt)

            fun bind(historyData: HistoryData) {
                // Example: a temperaturePresentation of "4.5" and a temperature unit of "C" give
                // "4.5  °C", with two spaces before the degree sign.
                temperatureTextView.text =
                    "${historyData.temperaturePresentation}  °${PreferenceUtil.getTempUnit()}"
                // The time zone short code is appended after the record's own time string.
                lastUpdateTextView.text = "${historyData.timeString} ${PreferenceUtil.getTimeZoneShortCode()}"
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Disconnects only when a connection was made; otherwise there is nothing to close.
        if (isConnected){
            historyManager.disconnect(macAddress!!)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onBackPressed() {
        // With records read, the user must confirm leaving, since the dialog warns the data will
        // be deleted from the tag; with none, the screen closes at once.
        if (historyDataList.size > 0){
            showExitConfirmationDialog()
        }else {
            finish()
        }

    }
    private fun showExitConfirmationDialog() {
        AlertDialog.Builder(this)
            .setTitle("Exit")
            .setMessage("Are you sure you want to disconnect before uploading historical temperature data to Fleet.Net? \nOnce you disconnect all saved temperature data will be deleted from the tag.")
            .setPositiveButton("Yes") { _, _ ->
                finish()
            }
            .setNegativeButton("No", null)
            .show()
    }
    /**
     * Builds one BeaconForm per history record, copying id, temperature and time, and takes the
     * MDT id and the truck number from the selected vehicle in preferences. Each form is marked as
     * history with isTlmHistory = 1 and PERIODIC status, and gets fixed 360.0 coordinates. All
     * forms go to a single ServerSendBeaconsData task.
     */
    private fun uploadData() {
        val serverSendDataTask = ServerSendBeaconsData(applicationContext, PreferenceUtil.getDriverId())
        val beaconsList: MutableList<BeaconForm> = mutableListOf()
        for (hd in historyDataList) {
            val beaconForm = BeaconForm()
            beaconForm.mdtId = PreferenceUtil.getSelectedMdtId()
            beaconForm.truckNumber =PreferenceUtil.getSelectedVehicle().vehicleId
            beaconForm.status = BeaconForm.Status.PERIODIC
            beaconForm.id = hd.id
            beaconForm.temp = hd.temperature
            beaconForm.time = hd.time
            beaconForm.isTlmHistory = 1
            beaconForm.lat = 360.0
            beaconForm.lon = 360.0

            beaconsList.add(beaconForm)
        }
        // Spread as varargs into execute; an empty history gives a call with no beacons.
        val beaconsArray: Array<BeaconForm> = beaconsList.toTypedArray()
        serverSendDataTask.execute(*beaconsArray)
    }
}
