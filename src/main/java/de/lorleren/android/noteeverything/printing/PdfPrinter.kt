/*
 * Turns one note, read through a content provider URI, into a PDF, then either saves it to a file
 * the caller gives or sends it to the system print service. printNote reads the note row and, for
 * list types, pulls checklist rows through getListItems. It hands everything to createPdf, which
 * lays out the title, an optional image, the body and a checkbox list in a temporary file. A
 * second pass adds a footer to each page through PageNumbersHandler, because the page total is
 * only known once layout is done. For printing, printPdf wraps the finished file in a
 * PrintDocumentAdapter that streams it unchanged.
 */
package de.lorleren.android.noteeverything.printing

import android.content.Context
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintJob
import android.print.PrintManager
import android.widget.Toast

import androidx.preference.PreferenceManager

import com.itextpdf.io.image.ImageData
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.events.Event
import com.itextpdf.kernel.events.IEventHandler
import com.itextpdf.kernel.events.PdfDocumentEvent
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.geom.Rectangle
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.kernel.pdf.canvas.PdfCanvas
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.List as PdfList
import com.itextpdf.layout.element.ListItem as PdfListItem
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.UnitValue

import de.lorleren.android.noteeverything.R
import de.lorleren.android.noteeverything.provider.ChecklistItem
import de.lorleren.android.noteeverything.util.AnalyticsHelper
import de.lorleren.android.noteeverything.util.CrashlyticsHelper
import de.lorleren.android.noteeverything.util.DateFormatter

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Date

class PdfPrinter {
    
    /**
     * Reads the first row of the note at uri. With no targetFile the PDF goes to
     * filesDir/print.pdf and is then printed and tracked; otherwise it is only written to
     * targetFile. Any exception in the chain ends in the catch below as a logged non-fatal and an
     * error toast. That includes a null title, body or checklist text reaching !!, and a sort
     * preference that is not a number.
     */
    fun printNote(context: Context, uri: Uri, targetFile: File? = null) {
        val contentResolver = context.contentResolver
        try {
            contentResolver.query(uri, null, null, null, null)?.use { cur ->
                if (cur.moveToFirst()) {
                    val title = cur.getString(cur.getColumnIndex("title"))
                    val body = cur.getString(cur.getColumnIndex("body"))
                    val dataUri = cur.getString(cur.getColumnIndex("data_uri"))
                    val createdAtDate = Date(cur.getLong(cur.getColumnIndex("created_at")))
                    val modifiedAtDate = Date(cur.getLong(cur.getColumnIndex("modified_at")))
                    val type = cur.getInt(cur.getColumnIndex("type"))
                    val chkLstSortOrder = cur.getInt(cur.getColumnIndex("chklst_sort_order"))
                    
                    // Only note types 4 and 5 load checklist rows; for every other type listItems
                    // stays null, so createPdf draws no list.
                    val listItems = if (type == 4 || type == 5) {
                        getListItems(context, uri, type, chkLstSortOrder)
                    } else null
                    
                    // For type 8 the stored data_uri is dropped, so no image is embedded for that
                    // type.
                    val finalDataUri = if (type == 8) null else dataUri
                    
                    val file = targetFile ?: File(context.filesDir, "print.pdf")
                    createPdf(context, file, title!!, body!!, finalDataUri, createdAtDate, modifiedAtDate, listItems)
                    
                    // deleteOnExit only marks the file for removal when the VM exits, so the file
                    // is still on disk while the print adapter reads it.
                    if (targetFile == null) {
                        file.deleteOnExit()
                        printPdf(context, file)
                        AnalyticsHelper.getInstance().trackComposeScreen("PdfPrint")
                    }
                }
            }
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logNonFatal(e)
            Toast.makeText(context, R.string.error_printing, Toast.LENGTH_LONG).show()
        }
    }
    
    /**
     * Resolves the sort order and loads the checklist rows as ListItem values. Returns null when
     * the query gives no cursor or no rows. A stored order of -1 defers to a preference: type 4
     * reads checklist_sortorder and any other type reads durablechecklist_sortorder. Both are kept
     * as strings and parsed with toInt.
     */
    private fun getListItems(context: Context, uri: Uri, type: Int, chkLstSortOrder: Int): List<ListItem>? {
        var sortOrderIndex = chkLstSortOrder
        if (sortOrderIndex == -1) {
            sortOrderIndex = if (type == 4) {
                PreferenceManager.getDefaultSharedPreferences(context).getString("checklist_sortorder", "0")?.toInt() ?: 0
            } else {
                PreferenceManager.getDefaultSharedPreferences(context).getString("durablechecklist_sortorder", "0")?.toInt() ?: 0
            }
        }
        // Any index outside SORT_ORDERS falls back to 0; for example, a preference of "7" with a
        // three-entry array is clamped to 0 instead of indexing out of bounds.
        if (sortOrderIndex < 0 || sortOrderIndex >= ChecklistItem.SORT_ORDERS.size) sortOrderIndex = 0
        
        val resolver = context.contentResolver
        // The chosen SORT_ORDERS entry is passed as the query's sortOrder, so rows arrive already
        // in print order and are appended as they come.
        resolver.query(ChecklistItem.getContentUri(uri), null, null, null, ChecklistItem.SORT_ORDERS[sortOrderIndex])?.use { cc ->
            if (cc.moveToFirst()) {
                val listItems = mutableListOf<ListItem>()
                do {
                    val text = cc.getString(cc.getColumnIndex("item_text"))
                    // The checked column is kept as a raw int; createPdf maps -1, 0 and any other
                    // value to three different checkbox icons.
                    val status = cc.getInt(cc.getColumnIndex("checked"))
                    listItems.add(ListItem(text!!, status))
                } while (cc.moveToNext())
                return listItems
            }
        }
        return null
    }
    
    /**
     * Builds the PDF in two passes. The first lays the note out into temp_print.pdf in filesDir.
     * The second copies it into outputFile with a footer on each page, after which the temp file
     * is deleted. If either pass throws, the exception leaves this method and the temp file is not
     * deleted here.
     */
    private fun createPdf(
        context: Context,
        outputFile: File,
        title: String,
        body: String,
        imageUri: String? = null,
        createdAt: Date? = null,
        modifiedAt: Date? = null,
        listItems: List<ListItem>? = null
    ) {
        val tempFile = File(context.filesDir, "temp_print.pdf")
        val writer = PdfWriter(FileOutputStream(tempFile))
        val pdfDoc = PdfDocument(writer)
        val document = Document(pdfDoc)
        // Margins are top 40, right 50, bottom 80 and left 50 points. The 80-point bottom keeps
        // body text above the footer, whose text rows sit at y 40 and 52 and whose icon spans y 38
        // to 48.
        document.setMargins(40f, 50f, 80f, 50f)
        
        // Loaded here but drawn only in the second pass, by PageNumbersHandler.
        val appIconStream = context.assets.open("images/note_everything.png")
        val appIcon = ImageDataFactory.create(appIconStream.use { it.readBytes() })
        
        document.add(
            Paragraph(title)
                .setFontSize(24f)
                .setBold()
                .setTextAlignment(TextAlignment.LEFT)
                .setMarginBottom(20f)
        )
        
        if (imageUri != null) {
            // A failure anywhere in opening or decoding the image is logged and the image is
            // skipped, so the note still prints without it.
            try {
                val imgStream = context.contentResolver.openInputStream(Uri.parse(imageUri))
                val bitmap = ImageDataFactory.create(imgStream?.use { it.readBytes() })
                val image = Image(bitmap)
                // Width and height are set as 50 percent values rather than fixed point sizes.
                image.setWidth(UnitValue.createPercentValue(50f))
                image.setHeight(UnitValue.createPercentValue(50f))
                image.setMarginBottom(20f)
                document.add(image)
            } catch (ex: Exception) {
                CrashlyticsHelper.getInstance().logNonFatal(ex)
            }
        }
        
        document.add(
            Paragraph(body)
                .setFontSize(12f)
                .setTextAlignment(TextAlignment.JUSTIFIED)
        )
        
        if (listItems != null && listItems.isNotEmpty()) {
            val stream = context.assets.open("images/checkbox_base.png")
            val checkboxBase = ImageDataFactory.create(stream.use { it.readBytes() })
            val stream2 = context.assets.open("images/checkbox_need.png")
            val checkboxNeed = ImageDataFactory.create(stream2.use { it.readBytes() })
            val stream3 = context.assets.open("images/checkbox_done.png")
            val checkboxDone = ImageDataFactory.create(stream3.use { it.readBytes() })
            
            // Each icon is built once and reused as the list symbol for every item with the same
            // status; the max width and height cap it at 10 points.
            val baseIcon = Image(checkboxBase)
                .setWidth(UnitValue.createPercentValue(10f))
                .setHeight(UnitValue.createPercentValue(10f))
                .setMaxHeight(10f).setMaxWidth(10f)
                
            val needIcon = Image(checkboxNeed)
                .setWidth(UnitValue.createPercentValue(10f))
                .setHeight(UnitValue.createPercentValue(10f))
                .setMaxHeight(10f).setMaxWidth(10f)
                
            val doneIcon = Image(checkboxDone)
                .setWidth(UnitValue.createPercentValue(10f))
                .setHeight(UnitValue.createPercentValue(10f))
                .setMaxHeight(10f).setMaxWidth(10f)
                
            val list = PdfList().setFontSize(12f).setSymbolIndent(7f)
            for (item in listItems) {
                // Status -1 maps to the base box and 0 to the need box; every other value, such as
                // 1, maps to the done box.
                val imgIcon = when (item.status) {
                    -1 -> baseIcon
                    0 -> needIcon
                    else -> doneIcon
                }
                list.add(PdfListItem(item.text).setListSymbol(imgIcon))
            }
            document.add(list)
        }
        
        // Closing ends the first pass and writes temp_print.pdf out, so the reader below can open
        // it and read its page count.
        document.close()
        
        // Second pass over the finished document to stamp the footer on every page
        val reader = PdfReader(tempFile)
        val writerFinal = PdfWriter(outputFile)
        val pdff = PdfDocument(reader, writerFinal)
        // The total is read before the handler is built because the footer prints "n / total" on
        // every page; for a three-page note the second page shows "2 / 3".
        val pages = pdff.numberOfPages
        val handler = PageNumbersHandler(context, createdAt, modifiedAt, appIcon, pages)
        pdff.addEventHandler(PdfDocumentEvent.END_PAGE, handler)
        pdff.close()
        
        // The temp file is removed only after both documents have been closed.
        tempFile.delete()
    }
    
    /**
     * Draws the footer on each page it is given: created and modified lines on the left, the app
     * icon and name near the centre, and a right-aligned page counter. It stores the total page
     * count when constructed, so an instance only gives correct totals for the document that count
     * was read from.
     */
    private class PageNumbersHandler(
        private val context: Context,
        private val createdAt: Date?,
        private val modifiedAt: Date?,
        private val appIcon: ImageData,
        private val totalPages: Int
    ) : IEventHandler {
        private val formatter = DateFormatter(context)
        /**
         * createFont() with no arguments gives iText's default font, which is used both to draw
         * the footer and to measure the counter's width.
         */
        private val font: PdfFont = PdfFontFactory.createFont()
        private val fontSize = 10f
        private val rightMargin = 50f
        
        override fun handleEvent(event: Event) {
            val docEvent = event as PdfDocumentEvent
            val page = docEvent.page
            // The number comes from the page's position in the document, counted from 1.
            val pageNumber = docEvent.document.getPageNumber(page)
            val pageSize = page.pageSize
            val pdfCanvas = PdfCanvas(page)
            
            val appName = context.getString(R.string.app_name)
            val pagination = "$pageNumber / $totalPages"
            val width = font.getWidth(pagination, fontSize)
            // Right-aligns the counter by subtracting its measured width, so it ends rightMargin
            // points from the page edge. On an A4 page 595 points wide, a 20-point-wide counter
            // starts at x 525.
            val paginationStart = pageSize.width - rightMargin - width
            
            // The created and modified lines both start at x 50, the left margin, on rows 12
            // points apart; a row is left empty when its date is null.
            if (createdAt != null) {
                pdfCanvas.beginText().setFontAndSize(font, fontSize)
                    .setTextMatrix(50f, 52f)
                    .showText(context.getString(R.string.created_at) + " " + formatter.formatShortDateTime(createdAt))
                    .endText()
            }
            
            if (modifiedAt != null) {
                pdfCanvas.beginText().setFontAndSize(font, fontSize)
                    .setTextMatrix(50f, 40f)
                    .showText(context.getString(R.string.modified_at) + " " + formatter.formatShortDateTime(modifiedAt))
                    .endText()
            }
            
            // The name starts 40 points left of the page centre. The icon box runs from 50 to 40
            // points left of centre, so the 10-point icon sits just before the name, 2 points
            // below its baseline.
            pdfCanvas.beginText().setFontAndSize(font, fontSize)
                .setTextMatrix(pageSize.width / 2 - 40f, 40f)
                .showText(appName)
                .endText()
            
            // The icon is scaled to the 10 by 10 point rectangle, and true adds it as an inline
            // image.
            pdfCanvas.addImageFittedIntoRectangle(
                appIcon,
                Rectangle(pageSize.width / 2 - 50f, 38f, 10f, 10f),
                true
            )
            
            pdfCanvas.beginText().setFontAndSize(font, fontSize)
                .setTextMatrix(paginationStart, 40f)
                .showText(pagination)
                .endText()
        }
    }
    
    /**
     * Hands the finished file to the Android print framework and returns the resulting PrintJob.
     * The page count is read once, up front. The adapter reports that same count on every layout,
     * whatever attributes are chosen, and writes the whole file each time.
     */
    private fun printPdf(context: Context, pdfFile: File): PrintJob {
        val pageCount = getPageCount(pdfFile)
        val printAdapter = object : PrintDocumentAdapter() {
            override fun onLayout(
                oldAttributes: PrintAttributes?,
                newAttributes: PrintAttributes?,
                cancellationSignal: CancellationSignal?,
                callback: LayoutResultCallback?,
                extras: Bundle?
            ) {
                val info = PrintDocumentInfo.Builder("Note Everything Print Job")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .setPageCount(pageCount)
                    .build()
                // Passing true marks the layout as changed, so the framework asks for the content
                // again.
                callback?.onLayoutFinished(info, true)
            }
            
            override fun onWrite(
                pages: Array<PageRange>?,
                destination: ParcelFileDescriptor?,
                cancellationSignal: CancellationSignal?,
                callback: WriteResultCallback?
            ) {
                var input: FileInputStream? = null
                var output: FileOutputStream? = null
                try {
                    input = FileInputStream(pdfFile)
                    output = FileOutputStream(destination?.fileDescriptor)
                    // Copies the PDF byte for byte in 16 KB chunks; read returns -1 at the end of
                    // the file, which stops the loop.
                    val buf = ByteArray(16384)
                    var bytesRead: Int
                    while (input.read(buf).also { bytesRead = it } > 0) {
                        output.write(buf, 0, bytesRead)
                    }
                    // Reports all pages, 0 to pageCount - 1, as written; with pageCount 3 that is
                    // the range 0 to 2.
                    callback?.onWriteFinished(arrayOf(PageRange(0, pageCount - 1)))
                    input.close()
                    output.close()
                    destination?.close()
                } catch (e: Exception) {
                    CrashlyticsHelper.getInstance().logNonFatal(e)
                    // On failure the framework receives the exception message, and the streams and
                    // the descriptor are closed.
                    callback?.onWriteFailed(e.message)
                    input?.close()
                    output?.close()
                    destination?.close()
                }
            }
        }
        
        // Requests A4 at 600 by 600 dpi with no minimum margins; A4 is also iText's default page
        // size for a new Document, so it matches the layout.
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as PrintManager
        return printManager.print(
            "Note Everything Print Job",
            printAdapter,
            PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(PrintAttributes.Resolution("pdf", "pdf", 600, 600))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build()
        )
    }
    
    /**
     * Counts pages with the platform PdfRenderer. If opening or parsing the file fails, the error
     * is logged and 1 is returned, so printing still goes ahead with a one-page count.
     */
    private fun getPageCount(pdfFile: File): Int {
        var pfd: ParcelFileDescriptor? = null
        var renderer: PdfRenderer? = null
        try {
            pfd = ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY)
            renderer = PdfRenderer(pfd)
            val pages = renderer.pageCount
            renderer.close()
            pfd?.close()
            return pages
        } catch (e: Exception) {
            CrashlyticsHelper.getInstance().logNonFatal(e)
            renderer?.close()
            pfd?.close()
            return 1
        }
    }
}
