package com.teltevan.solar.ui.activity

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.lordetor.rmremote.base.BaseActivity
import com.teltevan.solar.R
import java.io.File

/**
 * Shows the user manual shipped as assets/manual.pdf, one screen-wide image per page.
 */
class PdfActivity3 : BaseActivity() {

    companion object {
        private const val MANUAL = "manual.pdf"
    }

    override fun onSubLayout(): Int {
        return R.layout.activity_pdf3
    }

    override fun onSubListener() {
        findViewById<View>(R.id.ivPdfBack).setOnClickListener { finish() }
    }

    override fun onSubData() {
        val llPages = findViewById<LinearLayout>(R.id.llPdfPages)
        try {
            // PdfRenderer needs a seekable file descriptor, which an asset stream is not, so the
            // manual is copied to the cache first.
            val file = File(cacheDir, MANUAL)
            assets.open(MANUAL).use { input -> file.outputStream().use { input.copyTo(it) } }
            ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY).use { fd ->
                val renderer = PdfRenderer(fd)
                try {
                    val width = resources.displayMetrics.widthPixels
                    for (i in 0 until renderer.pageCount) {
                        val page = renderer.openPage(i)
                        val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                        // Pages are transparent where nothing is drawn.
                        bitmap.eraseColor(Color.WHITE)
                        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                        page.close()
                        val ivPage = ImageView(this)
                        ivPage.adjustViewBounds = true
                        ivPage.setImageBitmap(bitmap)
                        llPages.addView(ivPage)
                    }
                } finally {
                    renderer.close()
                }
            }
        } catch (e: Throwable) {
            // Also where no PDF renderer is available: the screen stays open, empty.
            showToast(R.string.m_read_failure)
        }
    }
}
