package com.teltevan.solar.ui.activity

import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lordetor.rmremote.base.BaseActivity
import com.tamsiree.rxfeature.scaner.OnRxScanerListener
import com.teltevan.solar.R
import java.util.concurrent.Executors

/**
 * Scans a QR code with the back camera. Preview frames are decoded one at a time off the UI
 * thread; the first code found goes to the listener set before the screen was started, and the
 * screen closes. Without a usable camera (none, or no permission) it reports onFail and closes.
 */
@Suppress("DEPRECATION")
class QrcodeActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    companion object {
        private val TYPE = BarcodeFormat.QR_CODE.name
        private var mScanerListener: OnRxScanerListener? = null

        fun setScanerListener(listener: OnRxScanerListener) {
            mScanerListener = listener
        }
    }

    private var camera: Camera? = null
    private var previewSize: Camera.Size? = null
    private val reader = QRCodeReader()
    private val decoder = Executors.newSingleThreadExecutor()
    private var isDone = false

    override fun onSubLayout(): Int {
        return R.layout.activity_qrcode
    }

    override fun onSubListener() {
        findViewById<SurfaceView>(R.id.svQrcode).holder.addCallback(this)
        findViewById<View>(R.id.ivQrcodeBack).setOnClickListener { finish() }
    }

    // The camera lives as long as the preview surface, which also covers pause and resume.
    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // null when the device has no back camera
            val cam = Camera.open()
            if (cam == null) {
                fail("no camera")
                return
            }
            camera = cam
            // The screen is portrait and the sensor is landscape.
            cam.setDisplayOrientation(90)
            val params = cam.parameters
            if (params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                cam.parameters = params
            }
            previewSize = params.previewSize
            cam.setPreviewDisplay(holder)
            cam.startPreview()
            cam.setOneShotPreviewCallback(this)
        } catch (e: Exception) {
            fail(e.message ?: "camera error")
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        releaseCamera()
    }

    /**
     * Preview frames are NV21, whose first width * height bytes are the luminance the reader
     * needs. A QR code is found at any rotation, so the landscape frame is used as it is.
     */
    override fun onPreviewFrame(data: ByteArray, cam: Camera) {
        val size = previewSize ?: return
        decoder.execute {
            val result = try {
                val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
                reader.decode(BinaryBitmap(HybridBinarizer(source)))
            } catch (e: ReaderException) {
                null
            } finally {
                reader.reset()
            }
            runOnUiThread {
                if (result != null) {
                    succeed(result)
                } else {
                    // No code in this frame: ask for the next one while the camera is open.
                    camera?.setOneShotPreviewCallback(this)
                }
            }
        }
    }

    // The listener is used once and then dropped, so a later scan never reaches an old caller.
    private fun succeed(result: Result) {
        // A frame decoded after the user left the screen is dropped.
        if (isDone || isFinishing) return
        isDone = true
        mScanerListener?.onSuccess(TYPE, result)
        mScanerListener = null
        finish()
    }

    private fun fail(message: String) {
        if (isDone) return
        isDone = true
        releaseCamera()
        mScanerListener?.onFail(TYPE, message)
        mScanerListener = null
        finish()
    }

    private fun releaseCamera() {
        camera?.apply {
            setOneShotPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    override fun onSubDestroy() {
        releaseCamera()
        decoder.shutdownNow()
    }
}
