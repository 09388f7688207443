/*
 * Edits a saved thermal picture. It loads the radiometric data and the XML state kept for the
 * picture, and shows the infrared frame, alone or blended over a cropped visible-light picture.
 * The user can place up to ten points, two lines and ten rectangles, and their temperatures are
 * listed in an expandable list. Loading runs on RestoreShapeThread, then the handler runs message
 * 1 to lay out the images, message 2 to build the touch overlay and add the shapes, and message 4
 * to measure them. Palette gestures, palette actions and selection changes arrive as broadcasts
 * while the screen is resumed, and end in refreshIrImage or calculateTemp. Saving runs on
 * SaveEditThread, which writes the state back to the XML and composes the layers into the edited
 * picture before message 3 closes the screen; daliFileContent, grayArray and the native buffer buf
 * are filled by the load and read by every later path.
 */
package com.minerex.daliir;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatec.jni.dlv.DlvJni;
import com.im.imlib.IMLib;
import com.im.imlib.IMex;
import com.mt.mtlib.MTlibActivity;
import com.minerex.daliir.beans.Convertor;
import com.minerex.daliir.beans.Position;
import com.minerex.daliir.beans.TemperatureInfoBean;
import com.minerex.daliir.jni.CCDCutState;
import com.minerex.daliir.jni.DALIFileContent;
import com.minerex.daliir.jni.DLDictionary;
import com.minerex.daliir.picprocess.PictureProcess;
import com.minerex.daliir.utils.ActivityUtil;
import com.minerex.daliir.utils.BitmapUtils;
import com.minerex.daliir.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PictureEditActivity extends Activity {

    /**
     * Strip of shape temperature readouts. When saving, its snapshot is laid over the composed
     * picture as the last layer, and it is skipped when the snapshot comes back null.
     */
    private LinearLayout shapeTempContainer;
    /**
     * Parent of the image views. Its width sets the width of every shown image, and message 2 adds
     * the shape overlay to it as a new child.
     */
    private FrameLayout	 imageContainer;
    /**
     * Shows the decoded visible-light picture held in ccd, sized to the container width with a 4:3
     * height. When ccd is null, the invisible view supplies sizes and positions wherever this one
     * would otherwise be used.
     */
    private DrawIrImageView visibleImageView;
    /**
     * Holds the rendered infrared bitmap. Message 2 hides it, but it stays laid out, because its
     * drawing cache supplies cutBitmap and its size maps overlay pixels when there is no visible
     * picture.
     */
    private DrawIrImageView invisibleImageView;
    /**
     * Top infrared layer. It draws only the part of cutBitmap inside the crop frame, at 0.6 alpha
     * over a visible picture or fully opaque without one.
     */
    private DrawIrImageView drawIrImageView;
    /**
     * Palette range labels, written from paletteMaxTemp and paletteMinTemp rounded to whole
     * degrees in the chosen unit. Their blue or white color shows which end is locked.
     */
    private TextView maxTemperatureTextView;
    private TextView minTemperatureTextView;
    private LinearLayout maxTempContainer;
    private LinearLayout minTempContainer;
    /**
     * Gesture arrows beside the range labels. Palette drags set them, and the Type 5 broadcast
     * clears them.
     */
    private ImageView maxTempImageView;
    private ImageView minTempImageView;
    /**
     * Color ruler beside the image, redrawn from rulerIndex and rotationAngle whenever either
     * changes.
     */
    private PaletteLinearLayout shadeguideLinearLayout;
    private ImageView addPoint;
    private ImageView addLine;
    private ImageView addBox;
    private ImageView paletteImageview;
    private ImageView argumentControlImageview;
    private ImageView switchControlImageview;
    /**
     * Readout list fed by adapter. Group clicks are consumed in onCreate, so groups cannot be
     * collapsed, and updateAdapter expands every group after each rebuild.
     */
    private ExpandableListView listView;
    /**
     * Shapes currently on the overlay. updateAdapter sorts these lists in place, so their order,
     * and the order the save writes them, follows the views' own comparison rather than the order
     * they were added.
     */
    private ArrayList<DragPointView> pointViewList;
    private ArrayList<DragLineView> lineViewList;
    private ArrayList<DragRectangleView> recViewList;
    /**
     * Rebuilt from the three shape lists by updateAdapter. The groups are ordered points, then
     * lines, then rectangles, and the selected group is found by that position.
     */
    private ExpandableListAdapter adapter;
    /**
     * Overlay created in message 2 over the shown image. It is null before then, and every add
     * handler and popup offset reads its size, so shapes can be added only after loading
     * completes.
     */
    private FrameLayout drawShapeContainer;
    /**
     * Crop frame for the infrared layer, created by the restore thread from the Handover
     * attributes. drawIrImageView paints infrared only inside its edges.
     */
    private CoverRectangleView coverRectangleView;
    /**
     * Slot flags for shape numbers: entry i is true while a shape numbered i + 1 exists. Adding
     * takes the lowest false entry and deleting clears entry number - 1, so numbers are reused.
     * Example: with points 1 and 3 present, the next point is numbered 2.
     */
    private boolean[] pointIsInserted = new boolean[10];
    private boolean[] lineIsInserted = new boolean[2];
    private boolean[] recIsInserted= new boolean[10];
    /**
     * Default placements computed in message 2 from the overlay size. The add handlers use the
     * first one not already occupied.
     */
    private Position[] pointViewPosition = new Position[10];
    private Position[] lineViewPosition = new Position[2];
    private Position[] recViewPosition = new Position[10];
    /**
     * Static and public, so it is shared by every instance of this class. refreshSelectView and
     * updateAdapter compare each shape with it by identity, and null means nothing is selected.
     */
    public static View selectedView;
    /**
     * Header, raw infrared frame, measurement parameter buffer (getMtd) and optional visible
     * picture of the .dali file, loaded by the restore thread. Every temperature and render path
     * dereferences it.
     */
    private DALIFileContent daliFileContent;
    /**
     * Per-pixel gray data from PictureProcess, recomputed whenever the measurement parameters
     * change. calculateTemp reads it for every shape, and leaves all readings as they are when it
     * is empty.
     */
    private int [] grayArray;
    /**
     * Native handle from IMLib.IM_AllocResource that keeps the palette and histogram state between
     * renders. A value of 0 means it was never allocated or was already freed in onDestroy.
     */
    private long buf;
    /**
     * Whether the crop frame view is on the overlay. saveEdit clears it before the save thread
     * runs, so the saved HandoverShow is false after every save.
     */
    private boolean coverShow = false;
    /**
     * True until message 2 first lays out the image. Message 2 then resets the crop frame to cover
     * the whole image and clears the flag. The flag is saved, so later loads keep the stored
     * frame.
     */
    private boolean isFirstShow = true;
    private Intent intent;
    private boolean isFromRestore = true;
    /**
     * Palette locks. While isMaxTempFocus is true, palette gestures leave paletteMinTemp unchanged
     * and the max label is blue. While isMinTempFocus is true, gestures leave paletteMaxTemp
     * unchanged. The label tap handlers never turn both on.
     */
    private boolean isMaxTempFocus = false;
    private boolean isMinTempFocus = false;
    /**
     * Infrared frame rendered with the current palette at sensor resolution. refreshIrImage
     * recycles the old bitmap before replacing it.
     */
    private Bitmap irBitmap = null;
    /**
     * Copy of invisibleImageView's drawing cache at display size, so crop frame coordinates, which
     * are overlay pixels, index it directly without scaling.
     */
    private Bitmap cutBitmap = null;
    public byte[] irImage;
    /**
     * Compressed bytes of the visible picture cropped by the file's cut state, or null when the
     * file has none. Whether it is null decides, all through the class, whether the visible or the
     * invisible view supplies sizes and positions.
     */
    private byte[] ccd;
    private IMex iMex;
    /**
     * Palette resources indexed by rulerIndex. readPaletteFile uses entry 0 when rulerIndex is -1.
     */
    private int[] rulers = {
            R.raw.nruler1,R.raw.nruler2,R.raw.nruler3,R.raw.nruler4,R.raw.nruler5,R.raw.nruler6,R.raw.nruler7,R.raw.nruler8,R.raw.nruler9,R.raw.nruler10,R.raw.nruler11
    };
    /**
     * Edited picture passed by the caller in the ClickFile extra. The .dali and data XML paths are
     * derived from it by swapping folder and extension text in the path.
     */
    private File clickFile = null;
    /**
     * Set by every edit. While it is true, leaving asks whether to save.
     */
    private boolean isChange = false;
    /**
     * 0 is Celsius, 1 Fahrenheit and 2 Kelvin. Every temperature field stays in Celsius; this
     * index only converts values for display and turns typed values back into Celsius.
     */
    private int temperatureUnitIndex = 0;
    /**
     * Unit suffix for the palette labels, chosen in onCreate to match temperatureUnitIndex.
     */
    private String temperatureUnitStr = null;
    /**
     * Chosen palette, or -1 when none was chosen. The save stores -1 as 0.
     */
    private int rulerIndex = -1;
    /**
     * Palette range in Celsius, where -1000 means unset. While an end is unset, renders keep the
     * histogram's own limit for it, and the save writes 30 for the max and 20 for the min.
     */
    private float paletteMaxTemp = -1000;
    private float paletteMinTemp = -1000;
    /**
     * Palette direction, either -90 or 90. The value 90 reverses the palette order in
     * readPaletteFile and on the ruler.
     */
    private int rotationAngle = -90;
    /**
     * XML parsed on load and kept for the palette reset action, which reads the original range
     * from it. The save parses its own fresh copy.
     */
    private Document document = null;
    /**
     * Shown in onCreate and dismissed by message 1 or by whichever failure path ends the load.
     */
    private ProgressDialog loadingDialog;
    /**
     * Shown by saveEdit and dismissed by message 3 or by a save failure.
     */
    private ProgressDialog savingDialog;
    /**
     * Shown while new measurement parameters are applied and dismissed by message 4. It stays null
     * until the parameter screen first returns.
     */
    private ProgressDialog recalculatingDialog;


    /**
     * Readies the screen for a snapshot on the UI thread, then saves on a worker thread. Selection
     * is cleared and the crop frame view removed first, so the overlay snapshot holds neither.
     * updateAdapter also re-sorts the lists that the save writes out.
     */
    private void saveEdit() {
        // Stops any fling, so the list stays still while the saving dialog runs.
        stopListViewScroll();
        listView.setAdapter(adapter);
        coverShow = false;
        drawShapeContainer.removeView(coverRectangleView);
        selectedView = null;
        refreshSelectView();
        updateAdapter();
        savingDialog = ProgressDialog.show(PictureEditActivity.this,"",PictureEditActivity.this.getString(R.string.text_saving_pic));
        new SaveEditThread().start();
    }

    /**
     * Stops a running fling by reading AbsListView's private mFlingRunnable field through
     * reflection and calling its endFling. The list is disabled first, so it stays disabled even
     * if the field or method is not found. Any such failure is only printed.
     */
    private void stopListViewScroll() {
        try {
            listView.setEnabled(false);
            Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
            field.setAccessible(true);
            Object flingRunnable = field.get(listView);
            Method method = field.getType().getDeclaredMethod("endFling");
            method.setAccessible(true);
            method.invoke(flingRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the edit state back into the data XML, then composes the on-screen layers into the
     * edited picture. The XML work runs on this thread, and the snapshot is posted to the UI
     * thread because it reads views.
     */
    private class SaveEditThread extends Thread{
        @Override
        public void run() {
            // A data file that cannot be read or written ends the save here: the screen stays
            // open with its changes, and says so.
            Runnable failed = new Runnable() {
                @Override
                public void run() {
                    savingDialog.dismiss();
                    Toast.makeText(PictureEditActivity.this, getString(R.string.text_save_failed), Toast.LENGTH_LONG).show();
                }
            };
            if(clickFile != null){
                // Example: .../edit/a.jpg becomes .../data/a.xml. String.replace changes every
                // occurrence, so any other "edit" or "jpg" in the path changes too.
                String filePath = clickFile.getAbsolutePath().replace("edit","data").replace("jpg","xml");
                File f = new File(filePath);
                // Without a data file, the dialog closes and the thread ends with the screen still
                // open and no message shown.
                if(!f.exists()) {
                    savingDialog.dismiss();
                    return;
                }
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Rejects DOCTYPE declarations in the parsed file. A parser without this feature
                // throws here, and parsing goes on without it.
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (Exception e) {
                    // the parser may not support this feature
                }
                DocumentBuilder builder = null;
                // If no builder can be made, builder stays null, parse throws inside the next try,
                // document stays null, and the save is reported as failed.
                try{
                    builder = factory.newDocumentBuilder();
                }catch (Exception e){
                    e.printStackTrace();
                }
                Document document = null;
                if(f.exists()){
                    try {
                        document = builder.parse(f);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }

                if(document == null) {
                    handler.post(failed);
                    return;
                }

                // Measurement parameters are written only when set. An unset one (-1E06F) leaves
                // whatever value the file already holds.
                Element rootElement = document.getDocumentElement();
                if(m_ambient != -1E06F)
                    rootElement.setAttribute("LastAmbientTemp",""+m_ambient);
                if(m_background != -1E06F)
                    rootElement.setAttribute("LastBackgroundTemp",""+ m_background);
                if(m_distant != -1E06F)
                    rootElement.setAttribute("LastDistant",""+ m_distant);
                if(m_emissivity != -1E06F)
                    rootElement.setAttribute("LastEmissivity",""+ m_emissivity);
                if(m_humidity != -1E06F)
                    rootElement.setAttribute("LastHumidity",""+ m_humidity);
                // The crop frame is stored as height, width, left and top, and the restore thread
                // adds them back into edges.
                rootElement.setAttribute("HandoverH",""+(coverRectangleView.getOriBottom() - coverRectangleView.getOriTop()));
                rootElement.setAttribute("HandoverW",""+(coverRectangleView.getOriRight() - coverRectangleView.getOriLeft()));
                rootElement.setAttribute("HandoverX",""+coverRectangleView.getOriLeft());
                rootElement.setAttribute("HandoverY",""+coverRectangleView.getOriTop());
                rootElement.setAttribute("HandoverShow",""+coverShow);
                // False once message 2 has run, so the next load keeps this frame instead of
                // resetting it to the full image.
                rootElement.setAttribute("FirstShow",""+isFirstShow);

                // A palette that was never chosen is stored as 0, which readPaletteFile maps to
                // the same resource as -1.
                if(rulerIndex != -1){
                    rootElement.setAttribute("RulerIndex",""+rulerIndex);
                }else{
                    rootElement.setAttribute("RulerIndex","0");
                }

                rootElement.setAttribute("RotationAngle",""+rotationAngle);

                // Unset palette ends are stored as 30 and 20, so the next load renders with that
                // range.
                if(paletteMaxTemp != -1000){
                    rootElement.setAttribute("PaletteMaxTemp",""+ paletteMaxTemp);
                }else{
                    rootElement.setAttribute("PaletteMaxTemp","30");
                }

                if(paletteMinTemp != -1000){
                    rootElement.setAttribute("PaletteMinTemp",""+ paletteMinTemp);
                }else{
                    rootElement.setAttribute("PaletteMinTemp","20");
                }

                // The lock flags are written crosswise: isMaxTempLock comes from isMinTempFocus.
                // The restore thread reads them crosswise too, so each flag returns to the same
                // field.
                rootElement.setAttribute("isMaxTempLock",""+ isMinTempFocus);
                rootElement.setAttribute("isMinTempLock",""+ isMaxTempFocus);

                // Slot flags are rewritten into the existing Item elements by position, with Item
                // i taking slot i. The file must already hold the PointInsert, LineInsert and
                // RecInsert elements, with no more Items than the slot arrays have entries: 10, 2
                // and 10.
                NodeList pointInsertList = rootElement.getElementsByTagName("PointInsert");
                NodeList pointItemList = ((Element)pointInsertList.item(0)).getElementsByTagName("Item");
                for(int i = 0;i < pointItemList.getLength();i++){
                    Element e = (Element)pointItemList.item(i);
                    e.setAttribute("index",""+i);
                    e.setAttribute("isInsert",""+ pointIsInserted[i]);
                }
                NodeList lineInsertList = rootElement.getElementsByTagName("LineInsert");
                NodeList lineItemList = ((Element)lineInsertList.item(0)).getElementsByTagName("Item");
                for(int i = 0;i < lineItemList.getLength();i++){
                    Element e = (Element)lineItemList.item(i);
                    e.setAttribute("index",""+i);
                    e.setAttribute("isInsert",""+ lineIsInserted[i]);
                }
                NodeList recInsertList = rootElement.getElementsByTagName("RecInsert");
                NodeList recItemList = ((Element)recInsertList.item(0)).getElementsByTagName("Item");
                for(int i = 0;i < recItemList.getLength();i++){
                    Element e = (Element)recItemList.item(i);
                    e.setAttribute("index",""+i);
                    e.setAttribute("isInsert",""+ recIsInserted[i]);
                }
                // getElementsByTagName returns a live list that shrinks as children are removed,
                // so removal runs from the last item down to keep each index valid.
                NodeList pointList = rootElement.getElementsByTagName("PointList");
                Element pointElement = (Element)pointList.item(0);
                NodeList points = pointElement.getElementsByTagName("Point");
                for(int i = points.getLength() - 1;i >= 0;i--){
                    pointElement.removeChild(points.item(i));
                }
                // One Point per view, in list order. The coordinates are overlay pixels, and temp
                // is the last reading calculateTemp stored, in Celsius.
                for(int i = 0;i < pointViewList.size();i++){
                    DragPointView dragPointView = pointViewList.get(i);
                    Element ePoint = document.createElement("Point");
                    ePoint.setAttribute("left",""+dragPointView.getOriLeft());
                    ePoint.setAttribute("top",""+ dragPointView.getOriTop());
                    ePoint.setAttribute("right",""+ dragPointView.getOriRight());
                    ePoint.setAttribute("bottom",""+ dragPointView.getOriBottom());
                    ePoint.setAttribute("temp",""+dragPointView.getPointTemperature());
                    ePoint.setAttribute("index",""+dragPointView.getPointIndex());
                    pointElement.appendChild(ePoint);

                    // Logs when the stored bottom edge differs from the laid-out one. The file
                    // gets the stored value either way.
                    if(dragPointView.getOriBottom() != dragPointView.getBottom()){
                        Log.e("------------------", dragPointView.getOriBottom()+" != "+ dragPointView.getBottom());
                    }
                }
                NodeList lineList_node = rootElement.getElementsByTagName("LineList");
                Element lineElement = (Element)lineList_node.item(0);
                NodeList lines = lineElement.getElementsByTagName("Line");
                for(int i = lines.getLength() - 1;i >= 0;i--){
                    lineElement.removeChild(lines.item(i));
                }
                // Lines store their end points as floats in overlay pixels, along with their
                // cached readings, their number and all four display toggles.
                for(int i = 0;i < lineViewList.size();i++){
                    DragLineView dragLineView = lineViewList.get(i);
                    Element eLine = document.createElement("Line");
                    eLine.setAttribute("startX",""+dragLineView.getStartX());
                    eLine.setAttribute("startY",""+ dragLineView.getStartY());
                    eLine.setAttribute("stopX",""+ dragLineView.getStopX());
                    eLine.setAttribute("stopY",""+ dragLineView.getStopY());
                    eLine.setAttribute("minTemp",""+ dragLineView.getMinTemperature());
                    eLine.setAttribute("maxTemp",""+ dragLineView.getMaxTemperature());
                    eLine.setAttribute("avgTemp",""+ dragLineView.getAvgTemperature());
                    eLine.setAttribute("index",""+ dragLineView.getLineIndex());
                    eLine.setAttribute("isMinShow",""+ dragLineView.isMinShow());
                    eLine.setAttribute("isMaxShow",""+ dragLineView.isMaxShow());
                    eLine.setAttribute("isAvgShow",""+ dragLineView.isAvgShow());
                    eLine.setAttribute("isCurveShow",""+ dragLineView.isCurveShow());
                    lineElement.appendChild(eLine);
                }
                // Rectangles are rebuilt the same way as points, with their min, max and average
                // readings and the three toggles.
                NodeList recList_node = rootElement.getElementsByTagName("RecList");
                Element recElement = (Element)recList_node.item(0);
                NodeList recs = recElement.getElementsByTagName("Rec");
                for(int i = recs.getLength() - 1;i >= 0;i--){
                    recElement.removeChild(recs.item(i));
                }
                for(int i = 0;i < recViewList.size();i++){
                    DragRectangleView dragRectangleView = recViewList.get(i);
                    Element eRec = document.createElement("Rec");
                    eRec.setAttribute("left",""+dragRectangleView.getOriLeft());
                    eRec.setAttribute("top",""+ dragRectangleView.getOriTop());
                    eRec.setAttribute("right",""+ dragRectangleView.getOriRight());
                    eRec.setAttribute("bottom",""+ dragRectangleView.getOriBottom());
                    eRec.setAttribute("minTemp",""+ dragRectangleView.getMinTemperature());
                    eRec.setAttribute("maxTemp",""+ dragRectangleView.getMaxTemperature());
                    eRec.setAttribute("avgTemp",""+ dragRectangleView.getAvgTemperature());
                    eRec.setAttribute("index",""+ dragRectangleView.getRecIndex());
                    eRec.setAttribute("isMinShow",""+ dragRectangleView.isMinShow());
                    eRec.setAttribute("isMaxShow",""+ dragRectangleView.isMaxShow());
                    eRec.setAttribute("isAvgShow",""+ dragRectangleView.isAvgShow());
                    recElement.appendChild(eRec);

                }
                try {
                    // The XML is written to a temp file and then copied over the data file. The
                    // temp file is deleted only when the copy succeeds, so a failed copy leaves
                    // the data file unchanged and ends the save. The temp folder is not created
                    // here.
                    File tempFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "DaLiIR" + File.separator + "temp");
                    File xmlFile = new File(tempFolder.getAbsolutePath() + File.separator + "temp.xml");
                    TransformerFactory transformerFactory = TransformerFactory.newInstance();
                    Transformer transformer = transformerFactory.newTransformer();
                    transformer.setOutputProperty(OutputKeys.ENCODING, "utf8");// 设置文档编码格式
                    javax.xml.transform.Source source = new DOMSource(document);
                    javax.xml.transform.Result result = new StreamResult(xmlFile);
                    transformer.transform(source, result);
                    if(FileUtils.copyFile(xmlFile.getAbsolutePath(),f.getAbsolutePath()))
                        xmlFile.delete();
                    else
                        throw new IOException("The data file was not replaced");
                }catch (Exception e){
                    e.printStackTrace();
                    handler.post(failed);
                    return;
                }

                // The snapshot reads views, so it runs on the UI thread. The runnable and message
                // 3 go to the same handler queue in that order, so the picture is written before
                // message 3 finishes the screen.
                PictureEditActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Bottom layer: the visible view when there is a visible picture,
                        // otherwise a blank ARGB bitmap the size of the infrared view.
                        Bitmap baseBitmap = null;
                        if(ccd != null) {
                            baseBitmap = BitmapUtils.convertViewToBitmap(visibleImageView);
                        }else{
                            baseBitmap = Bitmap.createBitmap(invisibleImageView.getWidth(),invisibleImageView.getHeight(), Bitmap.Config.ARGB_8888);
                        }
                        Bitmap irLayerBitmap = BitmapUtils.convertViewToBitmap(drawIrImageView);
                        Bitmap shapesBitmap = BitmapUtils.convertViewToBitmap(drawShapeContainer);
                        Bitmap shapeTempContainerBitmap = BitmapUtils.convertViewToBitmap(shapeTempContainer);
                        // The infrared layer goes through getTransparentBitmap with 60 only when a
                        // visible picture lies beneath it, as on screen where it has 0.6 alpha. It
                        // is combined with the base, then with the shapes layer, then the ruler is
                        // added, and the readout strip is added last.
                        Bitmap mergedBitmap = BitmapUtils.addWatermark(shapesBitmap,BitmapUtils.addWatermark(ccd != null ? BitmapUtils.getTransparentBitmap(irLayerBitmap,60) : irLayerBitmap,baseBitmap));
                        mergedBitmap = BitmapUtils.addPaletteRuler(mergedBitmap,PictureEditActivity.this,rulerIndex,rotationAngle,paletteMaxTemp,paletteMinTemp);
                        if(shapeTempContainerBitmap != null){
                            mergedBitmap = BitmapUtils.addWatermark(shapeTempContainerBitmap,mergedBitmap);
                        }
                        // Overwrites the edited picture itself, at the path the screen was opened
                        // with.
                        BitmapUtils.saveMyBitmap(mergedBitmap, clickFile.getAbsolutePath());
                    }
                });
                handler.sendEmptyMessage(3);
            }
        }
    }

    /**
     * Marks only selectedView as selected and redraws every shape.
     */
    private boolean refreshSelectView() {
        // Every shape is redrawn, not only the ones whose state changed, because the previous
        // selection is not tracked.
        for(int i = 0;i < pointViewList.size();i++) {
            DragPointView dragPointView = pointViewList.get(i);
            if(dragPointView == selectedView) {
                dragPointView.setSelected(true);
                dragPointView.refreshView();
            } else {
                dragPointView.setSelected(false);
                dragPointView.refreshView();
            }
        }
        for(int i = 0;i < lineViewList.size();i++) {
            DragLineView dragLineView = lineViewList.get(i);
            if(dragLineView == selectedView) {
                dragLineView.setSelected(true);
                dragLineView.refreshView();
            } else {
                dragLineView.setSelected(false);
                dragLineView.refreshView();
            }
        }
        for(int i = 0;i < recViewList.size();i++) {
            DragRectangleView dragRectangleView = recViewList.get(i);
            if(dragRectangleView == selectedView) {
                dragRectangleView.setSelected(true);
                dragRectangleView.refreshView();
            } else {
                dragRectangleView.setSelected(false);
                dragRectangleView.refreshView();
            }
        }
        // The crop frame exists only after the restore thread has run, hence the null checks.
        if(coverRectangleView != null && coverRectangleView == selectedView) {
            coverRectangleView.setSelected(true);
            coverRectangleView.refreshView();
        } else if(coverRectangleView != null) {
            coverRectangleView.setSelected(false);
            coverRectangleView.refreshView();
        }
        return true;
    }

    /**
     * Rebuilds the readout list from scratch. There is one group per shape, in the order points,
     * lines, rectangles. Lines and rectangles get child rows only for the readings switched on, so
     * one with every toggle off has none.
     */
    private void updateAdapter(){
        // Calls made before onCreate has built these objects are ignored.
        if(adapter == null || pointViewList == null || lineViewList == null || recViewList == null) return;
        adapter.clearData();
        adapter.setSelectGroup(-1);
        // Sorting reorders the lists themselves, which also sets the order in which the save
        // writes the shapes.
        Collections.sort(pointViewList);
        Collections.sort(lineViewList);
        Collections.sort(recViewList);
        for(int i  = 0;i < pointViewList.size();i++) {
            DragPointView dragPointView = pointViewList.get(i);
            float temperature = dragPointView.getPointTemperature();
            // Point readings have no child rows; the converted value goes straight into the group
            // text.
            if (temperatureUnitIndex == 1) {
                temperature = Convertor.CelsiusToFahrenheit(temperature);
            } else if (temperatureUnitIndex == 2) {
                temperature = Convertor.CelsiusToKelvin(temperature);
            }
            TemperatureInfoBean bean = new TemperatureInfoBean();
            bean.setGroupText(String.format(getString(R.string.text_point_temperature_info), dragPointView.getPointIndex(), temperature));
            adapter.addGroup(bean);
            if(dragPointView == selectedView){
                adapter.setSelectGroup(i);
            }
        }
        for(int i  = 0;i < lineViewList.size();i++) {
            DragLineView dragLineView = lineViewList.get(i);
            TemperatureInfoBean bean = new TemperatureInfoBean();
            bean.setGroupText(String.format(getString(R.string.text_line_title), dragLineView.getLineIndex()));
            ArrayList<String> childItems = new ArrayList<String>();
            float temp = 0;
            if (dragLineView.isMaxShow()) {
                temp = dragLineView.getMaxTemperature();
                if (temperatureUnitIndex == 1) {
                    temp = Convertor.CelsiusToFahrenheit(dragLineView.getMaxTemperature());
                } else if (temperatureUnitIndex == 2) {
                    temp = Convertor.CelsiusToKelvin(dragLineView.getMaxTemperature());
                }
                childItems.add(String.format(getString(R.string.text_max_temperature_info), temp));
            }
            if (dragLineView.isMinShow()) {
                temp = dragLineView.getMinTemperature();
                if (temperatureUnitIndex == 1) {
                    temp = Convertor.CelsiusToFahrenheit(dragLineView.getMinTemperature());
                } else if (temperatureUnitIndex == 2) {
                    temp = Convertor.CelsiusToKelvin(dragLineView.getMinTemperature());
                }
                childItems.add(String.format(getString(R.string.text_min_temperature_info), temp));
            }
            if (dragLineView.isAvgShow()) {
                temp = dragLineView.getAvgTemperature();
                if (temperatureUnitIndex == 1) {
                    temp = Convertor.CelsiusToFahrenheit(dragLineView.getAvgTemperature());
                } else if (temperatureUnitIndex == 2) {
                    temp = Convertor.CelsiusToKelvin(dragLineView.getAvgTemperature());
                }
                childItems.add(String.format(getString(R.string.text_avg_temperature_info), temp));
            }
            bean.setChildStrings(childItems);
            adapter.addGroup(bean);
            if (dragLineView == selectedView) {
                // Group numbers continue after the points. Example: with 3 points, the selected
                // line at list position 1 is group 4.
                adapter.setSelectGroup(pointViewList.size()+ i);
            }
        }
        for(int i  = 0;i < recViewList.size();i++) {
            DragRectangleView dragRectangleView = recViewList.get(i);
            TemperatureInfoBean bean = new TemperatureInfoBean();
            bean.setGroupText(String.format(getString(R.string.text_rec_title), dragRectangleView.getRecIndex()));
            ArrayList<String> childItems = new ArrayList<String>();
            float temp = 0;
            if (dragRectangleView.isMaxShow()) {
                temp = dragRectangleView.getMaxTemperature();
                if (temperatureUnitIndex == 1) {
                    temp = Convertor.CelsiusToFahrenheit(dragRectangleView.getMaxTemperature());
                } else if (temperatureUnitIndex == 2) {
                    temp = Convertor.CelsiusToKelvin(dragRectangleView.getMaxTemperature());
                }
                childItems.add(String.format(getString(R.string.text_max_temperature_info), temp));
            }
            if (dragRectangleView.isMinShow()) {
                temp = dragRectangleView.getMinTemperature();
                if (temperatureUnitIndex == 1) {
                    temp = Convertor.CelsiusToFahrenheit(dragRectangleView.getMinTemperature());
                    temperatureUnitStr = getString(R.string.text_unit_fahrenheit);
                } else if (temperatureUnitIndex == 2) {
                    temp = Convertor.CelsiusToKelvin(dragRectangleView.getMinTemperature());
                    temperatureUnitStr = getString(R.string.text_unit_kelvin);
                }
                childItems.add(String.format(getString(R.string.text_min_temperature_info), temp));
            }
            if (dragRectangleView.isAvgShow()) {
                temp = dragRectangleView.getAvgTemperature();
                if (temperatureUnitIndex == 1) {
                    temp = Convertor.CelsiusToFahrenheit(dragRectangleView.getAvgTemperature());
                } else if (temperatureUnitIndex == 2) {
                    temp = Convertor.CelsiusToKelvin(dragRectangleView.getAvgTemperature());
                }
                childItems.add(String.format(getString(R.string.text_avg_temperature_info), temp));
            }
            bean.setChildStrings(childItems);
            adapter.addGroup(bean);
            if (dragRectangleView == selectedView) {
                // Rectangles follow the points and the lines. Example: 2 points and 1 line make
                // rectangle 0 group 3.
                adapter.setSelectGroup(pointViewList.size() + lineViewList.size() + i);
            }
        }
        // Group clicks are consumed, so taps cannot expand a group, and each one is expanded here.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Measures every shape against the infrared data and then refreshes the list. Shape
     * coordinates are overlay pixels, and each is scaled by sensor size over shown image size. The
     * visible view's size is used when there is a visible picture, the infrared view's otherwise.
     * Readings are kept unchanged when the header is missing or grayArray is empty.
     */
    public void calculateTemp(){
        for(int i = 0;i < pointViewList.size();i++) {
            DragPointView dragPointView = pointViewList.get(i);
            if(daliFileContent != null && grayArray.length != 0) {
                float x = 0;
                float y = 0;
                if (ccd != null) {
                    // A point is measured at the centre of its square. Example: a square from 270
                    // to 330 across and 195 to 255 down, on a 600x450 view over a 384x288 sensor,
                    // gives x = 300 * 384 / 600 = 192 and y = 225 * 288 / 450 = 144.
                    x = ((dragPointView.getOriLeft() + dragPointView.getOriRight()) / 2.0f) * daliFileContent.getHeader().getnImageWidth()/ visibleImageView.getWidth();
                    y = ((dragPointView.getOriTop() + dragPointView.getOriBottom()) / 2.0f)* daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
                } else {
                    x = ((dragPointView.getOriLeft() + dragPointView.getOriRight()) / 2.0f) * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth();
                    y = ((dragPointView.getOriTop() + dragPointView.getOriBottom()) / 2.0f) * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
                }
                float temp = PictureProcess.getTemperatureAtPoint(x, y, daliFileContent, grayArray);
                dragPointView.setPointTemperature(temp);
            }
        }

        for(int i = 0;i < lineViewList.size();i++) {
            DragLineView dragLineView = lineViewList.get(i);
            if(daliFileContent != null && grayArray.length != 0) {
                float x1,y1,x2,y2;
                if(ccd != null) {
                    x1 = dragLineView.getStartX() * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth();
                    y1 = dragLineView.getStartY() * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
                    x2 = dragLineView.getStopX() * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth();
                    y2 = dragLineView.getStopY() * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
                } else {
                    x1 = dragLineView.getStartX() * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth();
                    y1 = dragLineView.getStartY() * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
                    x2 = dragLineView.getStopX() * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth();
                    y2 = dragLineView.getStopY() * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
                }
                // Slope passed to the line sampler: 100 for a vertical line, 0 for a horizontal
                // one, and |dy| / |dx| otherwise. Example: (0,0) to (40,20) gives 0.5.
                float slope = 100.0f;
                if(x1 == x2 ){
                    slope = 100.0f;
                }else if(y1 == y2){
                    slope = 0;
                }else{
                    slope = Math.abs(y1-y2)/Math.abs(x1-x2);
                }
                DLDictionary dic = PictureProcess.getDiagonalTemperature(x1, y1, x2, y2, slope, daliFileContent, grayArray);
                // The whole sampling result is kept on the view, along with its min, max and
                // average.
                dragLineView.setDLDictionary(dic);
                dragLineView.setMinTemperature(dic.getMin());
                dragLineView.setMaxTemperature(dic.getMax());
                dragLineView.setAvgTemperature(dic.getAvg());
            }
        }

        for(int i = 0;i < recViewList.size();i++) {
            DragRectangleView dragRectangleView = recViewList.get(i);
            if(daliFileContent != null && grayArray.length != 0) {
                float x,y,width,height;
                if(ccd != null) {
                    // Rectangles pass their top-left corner and their size in sensor pixels,
                    // rather than two corners.
                    x = dragRectangleView.getOriLeft() * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth()*1.0f;
                    y = dragRectangleView.getOriTop() * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight()*1.0f;
                    width = (dragRectangleView.getOriRight() - dragRectangleView.getOriLeft()) * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth()*1.0f;
                    height = (dragRectangleView.getOriBottom()  -dragRectangleView.getOriTop()) * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
                }else{
                    x = dragRectangleView.getOriLeft() * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth()*1.0f;
                    y = dragRectangleView.getOriTop() * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight()*1.0f;
                    width = (dragRectangleView.getOriRight() - dragRectangleView.getOriLeft()) * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth()*1.0f;
                    height = (dragRectangleView.getOriBottom()  -dragRectangleView.getOriTop()) * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
                }
                DLDictionary dic = PictureProcess.getTemperatureAtRect(x,y,width,height,daliFileContent,grayArray);
                dragRectangleView.setMinTemperature(dic.getMin());
                dragRectangleView.setMaxTemperature(dic.getMax());
                dragRectangleView.setAvgTemperature(dic.getAvg());
            }
        }

        updateAdapter();
    }

    /**
     * Loads everything the screen edits, in this order. It checks that the edited picture, the
     * .dali file and the data XML exist, and reads the .dali header natively. It restores the
     * measurement parameters, palette settings, crop frame and shapes from the XML, renders the
     * infrared frame and prepares the cropped visible picture. It then posts message 1.
     */
    private class RestoreShapeThread extends Thread {
        @Override
        public void run() {
            // A picture whose data cannot be restored closes the screen with a message, as
            // nothing is then set up to edit or save.
            Runnable failed = new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    Toast.makeText(PictureEditActivity.this, PictureEditActivity.this.getString(R.string.text_no_support_this_type_picture), Toast.LENGTH_LONG).show();
                    PictureEditActivity.this.finish();
                }
            };
            try {
                if(clickFile != null){
                    String srcPath = clickFile.getAbsolutePath();
                    // Example: .../edit/a.jpg gives .../original/a.dali and .../data/a.xml.
                    String oldPath = srcPath.replace("edit","original").replace("jpg","dali");
                    String filePath = srcPath.replace("edit","data").replace("jpg","xml");
                    File srcFile = new File(srcPath);
                    File oldFile = new File(oldPath);
                    File f = new File(filePath);
                    if(srcFile.exists()){
                    }
                    if(oldFile.exists()){
                    }
                    if(f.exists()){
                    }
                    // All three files are required. A missing one closes the screen with the
                    // data-file message.
                    if(!srcFile.exists() || !oldFile.exists() || !f.exists()){
                        PictureEditActivity.this.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingDialog.dismiss();
                                Toast.makeText(PictureEditActivity.this, PictureEditActivity.this.getString(R.string.text_can_not_found_data_file), Toast.LENGTH_LONG).show();
                                PictureEditActivity.this.finish();
                            }
                        });
                        return;
                    }
                    try {
                        // A null header or a file version below 3 is refused with the
                        // unsupported-picture message.
                        daliFileContent = DlvJni.getIRHeader(oldPath);
                        if(daliFileContent == null){
                            PictureEditActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(PictureEditActivity.this, PictureEditActivity.this.getString(R.string.text_no_support_this_type_picture), Toast.LENGTH_LONG).show();
                                    PictureEditActivity.this.finish();
                                }
                            });
                            return;
                        }
                        if(daliFileContent.getFileVersion() < 3){
                            PictureEditActivity.this.handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    loadingDialog.dismiss();
                                    Toast.makeText(PictureEditActivity.this, PictureEditActivity.this.getString(R.string.text_no_support_this_type_picture), Toast.LENGTH_LONG).show();
                                    PictureEditActivity.this.finish();
                                }
                            });
                            return;
                        }
                    }catch (Exception e){
                        PictureEditActivity.this.handler.post(failed);
                        return;
                    }
                    // The field is cleared before parsing, so it is non-null only when this file
                    // parses.
                    document = null;
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    try {
                        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                    } catch (Exception e) {
                        // the parser may not support this feature
                    }
                    DocumentBuilder builder = null;
                    try{
                        builder = factory.newDocumentBuilder();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    if(f.exists()){
                        try {
                            document = builder.parse(f);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                    if(document == null) {
                        PictureEditActivity.this.handler.post(failed);
                        return;
                    }
                    Element rootElement = document.getDocumentElement();
                    // getAttribute returns an empty string for a missing attribute. Each value
                    // below is therefore applied only when non-empty, and the field's default
                    // stays otherwise.
                    String ambientTemp = rootElement.getAttribute("LastAmbientTemp");
                    String backgroundTemp = rootElement.getAttribute("LastBackgroundTemp");
                    String distant = rootElement.getAttribute("LastDistant");
                    String emissivity = rootElement.getAttribute("LastEmissivity");
                    String humidity = rootElement.getAttribute("LastHumidity");
                    String rulerIndex_str = rootElement.getAttribute("RulerIndex");
                    String rotationAngle_str = rootElement.getAttribute("RotationAngle");
                    String paletteMaxTemp_str = rootElement.getAttribute("PaletteMaxTemp");
                    String paletteMinTemp_str = rootElement.getAttribute("PaletteMinTemp");
                    String isMaxTempLockStr = rootElement.getAttribute("isMaxTempLock");
                    String isMinTempLockStr = rootElement.getAttribute("isMinTempLock");


                    // Each restored measurement parameter is written into the mtd buffer before
                    // grayArray is computed, so the gray data reflects it. Distance and humidity
                    // are passed as ints, so 2.7 becomes 2.
                    if (ambientTemp != null && ambientTemp.length() != 0) {
                        m_ambient = Float.parseFloat(ambientTemp);
                        MTlibActivity.MT_SetAmbientTemp(daliFileContent.getMtd(), m_ambient);
                    }
                    if (backgroundTemp != null && backgroundTemp.length() != 0) {
                        m_background = Float.parseFloat(backgroundTemp);
                        MTlibActivity.MT_SetBackgroundTemp(daliFileContent.getMtd(), m_background);
                    }
                    if (distant != null && distant.length() != 0) {
                        m_distant = Float.parseFloat(distant);
                        MTlibActivity.MT_SetDistantEx(daliFileContent.getMtd(), (int) m_distant);
                    }
                    if (humidity != null && humidity.length() != 0) {
                        m_humidity = Float.parseFloat(humidity);
                        MTlibActivity.MT_SetHumidity(daliFileContent.getMtd(), (int) m_humidity);
                    }
                    if (emissivity != null && emissivity.length() != 0) {
                        m_emissivity = Float.parseFloat(emissivity);
                        MTlibActivity.MT_SetEmissivity(daliFileContent.getMtd(), m_emissivity);
                    }
                    if(rulerIndex_str != null && rulerIndex_str.length() != 0){
                        rulerIndex = Integer.parseInt(rulerIndex_str);
                    }
                    if(rotationAngle_str != null && rotationAngle_str.length() != 0){
                        rotationAngle = Integer.parseInt(rotationAngle_str);
                    }
                    if(paletteMaxTemp_str != null && paletteMaxTemp_str.length() != 0){
                        paletteMaxTemp = Float.parseFloat(paletteMaxTemp_str);
                    }
                    if(paletteMinTemp_str != null && paletteMinTemp_str.length() != 0){
                        paletteMinTemp = Float.parseFloat(paletteMinTemp_str);
                    }
                    // Read crosswise, matching the save: isMaxTempLock feeds isMinTempFocus.
                    if(isMaxTempLockStr != null && isMaxTempLockStr.length() != 0){
                        isMinTempFocus = Boolean.parseBoolean(isMaxTempLockStr);
                    }
                    if(isMinTempLockStr != null && isMinTempLockStr.length() != 0){
                        isMaxTempFocus = Boolean.parseBoolean(isMinTempLockStr);
                    }


                    // Computed only after every restored parameter is in mtd.
                    grayArray = PictureProcess.getGrayArray(daliFileContent);
                    String h = rootElement.getAttribute("HandoverH");
                    String w = rootElement.getAttribute("HandoverW");
                    String x = rootElement.getAttribute("HandoverX");
                    String y = rootElement.getAttribute("HandoverY");
                    String show = rootElement.getAttribute("HandoverShow");
                    String firstShow = rootElement.getAttribute("FirstShow");

                    // The Handover attributes store x, y, width and height, and are turned back
                    // into edges here. Example: X 10, W 200 gives right 210. These attributes are
                    // required: an empty value makes parseInt throw, and the outer catch closes
                    // the screen.
                    int left = Integer.parseInt(x);
                    int top = Integer.parseInt(y);
                    int right = Integer.parseInt(w);
                    right += left;
                    int bottom = Integer.parseInt(h);
                    bottom += top;
                    // Boolean.parseBoolean gives false for an empty or unrecognized value.
                    coverShow = Boolean.parseBoolean(show);
                    isFirstShow = Boolean.parseBoolean(firstShow);
                    // The frame is built here, off the UI thread, and added to a view only in
                    // message 2.
                    coverRectangleView = new CoverRectangleView(PictureEditActivity.this);
                    coverRectangleView.setOriLeft(left);
                    coverRectangleView.setOriTop(top);
                    coverRectangleView.setOriRight(right);
                    coverRectangleView.setOriBottom(bottom);
                    NodeList pointInserts = rootElement.getElementsByTagName("PointInsert");
                    Element pointInsertElement = (Element)pointInserts.item(0);
                    NodeList pointInsertList = pointInsertElement.getElementsByTagName("Item");
                    // Each Item names its slot by its index attribute, which must lie in 0..9 for
                    // points, 0..1 for lines and 0..9 for rectangles.
                    for(int i = 0;i < pointInsertList.getLength();i++) {
                        Element iElement = (Element)pointInsertList.item(i);
                        int index = Integer.parseInt(iElement.getAttribute("index"));
                        boolean flag = Boolean.parseBoolean(iElement.getAttribute("isInsert"));
                        pointIsInserted[index] = flag;
                    }
                    NodeList lineInserts = rootElement.getElementsByTagName("LineInsert");
                    Element lineInsertElement = (Element)lineInserts.item(0);
                    NodeList lineInsertList = lineInsertElement.getElementsByTagName("Item");
                    for(int i = 0;i < lineInsertList.getLength();i++) {
                        Element iElement = (Element)lineInsertList.item(i);
                        int index = Integer.parseInt(iElement.getAttribute("index"));
                        boolean flag = Boolean.parseBoolean(iElement.getAttribute("isInsert"));
                        lineIsInserted[index] = flag;
                    }
                    NodeList recInserts = rootElement.getElementsByTagName("RecInsert");
                    Element recInsertElement = (Element)recInserts.item(0);
                    NodeList recInsertList = recInsertElement.getElementsByTagName("Item");
                    for(int i = 0;i < recInsertList.getLength();i++) {
                        Element iElement = (Element)recInsertList.item(i);
                        int index = Integer.parseInt(iElement.getAttribute("index"));
                        boolean flag = Boolean.parseBoolean(iElement.getAttribute("isInsert"));
                        recIsInserted[index] = flag;
                    }
                    NodeList pointList = rootElement.getElementsByTagName("PointList");
                    Element pointElement = (Element)pointList.item(0);
                    NodeList points = pointElement.getElementsByTagName("Point");
                    // Each Point is rebuilt with its stored square, reading and number. A missing
                    // attribute makes parsing throw, and the screen closes. The views join the
                    // overlay only in message 2.
                    for(int i =0;i < points.getLength();i++){
                        DragPointView dragPointView = new DragPointView(PictureEditActivity.this);
                        left = Integer.parseInt(((Element)points.item(i)).getAttribute("left"));
                        top = Integer.parseInt(((Element)points.item(i)).getAttribute("top"));
                        right = Integer.parseInt(((Element)points.item(i)).getAttribute("right"));
                        bottom = Integer.parseInt(((Element)points.item(i)).getAttribute("bottom"));
                        float temp = Float.parseFloat(((Element)points.item(i)).getAttribute("temp"));
                        int index = Integer.parseInt(((Element)points.item(i)).getAttribute("index"));
                        dragPointView.setOriLeft(left);
                        dragPointView.setOriTop(top);
                        dragPointView.setOriRight(right);
                        dragPointView.setOriBottom(bottom);
                        dragPointView.setPointTemperature(temp);
                        dragPointView.setPointIndex(index);
                        pointViewList.add(dragPointView);
                    }
                    NodeList lineList = rootElement.getElementsByTagName("LineList");
                    Element lineElement = (Element)lineList.item(0);
                    NodeList lines = lineElement.getElementsByTagName("Line");
                    // Lines keep float end points, their cached readings and all four toggles.
                    for(int i =0;i < lines.getLength();i++){
                        DragLineView dragLineView = new DragLineView(PictureEditActivity.this);
                        float startX = Float.parseFloat(((Element)lines.item(i)).getAttribute("startX"));
                        float startY = Float.parseFloat(((Element)lines.item(i)).getAttribute("startY"));
                        float stopX = Float.parseFloat(((Element)lines.item(i)).getAttribute("stopX"));
                        float stopY = Float.parseFloat(((Element)lines.item(i)).getAttribute("stopY"));
                        float minTemp = Float.parseFloat(((Element)lines.item(i)).getAttribute("minTemp"));
                        float maxTemp = Float.parseFloat(((Element)lines.item(i)).getAttribute("maxTemp"));
                        float avgTemp = Float.parseFloat(((Element)lines.item(i)).getAttribute("avgTemp"));
                        int index = Integer.parseInt(((Element)lines.item(i)).getAttribute("index"));
                        boolean isMinShow = Boolean.parseBoolean(((Element)lines.item(i)).getAttribute("isMinShow"));
                        boolean isMaxShow = Boolean.parseBoolean(((Element)lines.item(i)).getAttribute("isMaxShow"));
                        boolean isAvgShow = Boolean.parseBoolean(((Element)lines.item(i)).getAttribute("isAvgShow"));
                        boolean isCurveShow = Boolean.parseBoolean(((Element)lines.item(i)).getAttribute("isCurveShow"));
                        dragLineView.setStartX(startX);
                        dragLineView.setStartY(startY);
                        dragLineView.setStopX(stopX);
                        dragLineView.setStopY(stopY);
                        dragLineView.setMinTemperature(minTemp);
                        dragLineView.setMaxTemperature(maxTemp);
                        dragLineView.setAvgTemperature(avgTemp);
                        dragLineView.setLineIndex(index);
                        dragLineView.setMinShow(isMinShow);
                        dragLineView.setMaxShow(isMaxShow);
                        dragLineView.setAvgShow(isAvgShow);
                        dragLineView.setCurveShow(isCurveShow);
                        lineViewList.add(dragLineView);
                    }
                    NodeList recList = rootElement.getElementsByTagName("RecList");
                    Element recElement = (Element)recList.item(0);
                    NodeList recs = recElement.getElementsByTagName("Rec");
                    // Rectangles are rebuilt like points, with three readings and three toggles.
                    for(int i =0;i < recs.getLength();i++){
                        DragRectangleView dragRectangleView = new DragRectangleView(PictureEditActivity.this);
                        left = Integer.parseInt(((Element)recs.item(i)).getAttribute("left"));
                        top = Integer.parseInt(((Element)recs.item(i)).getAttribute("top"));
                        right = Integer.parseInt(((Element)recs.item(i)).getAttribute("right"));
                        bottom = Integer.parseInt(((Element)recs.item(i)).getAttribute("bottom"));
                        float minTemp = Float.parseFloat(((Element)recs.item(i)).getAttribute("minTemp"));
                        float maxTemp = Float.parseFloat(((Element)recs.item(i)).getAttribute("maxTemp"));
                        float avgTemp = Float.parseFloat(((Element)recs.item(i)).getAttribute("avgTemp"));
                        int index = Integer.parseInt(((Element)recs.item(i)).getAttribute("index"));
                        boolean isMinShow = Boolean.parseBoolean(((Element)recs.item(i)).getAttribute("isMinShow"));
                        boolean isMaxShow = Boolean.parseBoolean(((Element)recs.item(i)).getAttribute("isMaxShow"));
                        boolean isAvgShow = Boolean.parseBoolean(((Element)recs.item(i)).getAttribute("isAvgShow"));
                        dragRectangleView.setOriLeft(left);
                        dragRectangleView.setOriTop(top);
                        dragRectangleView.setOriRight(right);
                        dragRectangleView.setOriBottom(bottom);
                        dragRectangleView.setMinTemperature(minTemp);
                        dragRectangleView.setMaxTemperature(maxTemp);
                        dragRectangleView.setAvgTemperature(avgTemp);
                        dragRectangleView.setRecIndex(index);
                        dragRectangleView.setMinShow(isMinShow);
                        dragRectangleView.setMaxShow(isMaxShow);
                        dragRectangleView.setAvgShow(isAvgShow);
                        recViewList.add(dragRectangleView);
                    }
                    // Pixels per frame. Example: a 384 x 288 sensor gives 110592 entries in argb,
                    // one ARGB value per sensor pixel.
                    short width = daliFileContent.getHeader().getnImageWidth();
                    short height = daliFileContent.getHeader().getnImageHeight();
                    int length = 0;
                    length = daliFileContent.getIrImageLength();
                    int oneGroupLength = 0;
                    oneGroupLength = width * height;
                    int groupTotal = 0;
                    groupTotal = length / oneGroupLength;
                    int[] argb = new int[oneGroupLength];
                    // Initializes the native library and allocates the buffer that every later
                    // render reuses; onDestroy frees it.
                    IMLib.IM_Init();
                    buf = IMLib.IM_AllocResource();
                    // A palette is loaded only when one was chosen. Otherwise the buffer keeps the
                    // library's starting palette until a later render loads one.
                    if(rulerIndex != -1){
                        int[] colorPalette = readPaletteFile(rulerIndex, rotationAngle);
                        IMLib.IM_GetBufferColorRuler(buf, colorPalette);
                        IMLib.IM_SwapColorRulerBuffer(buf);
                    }
                    IMLib.IM_SetImageResolution(buf, width, height);
                    IMLib.IM_SetFilterMode(buf, 0);
                    IMLib.IM_SetAGCStatus(buf,2);
                    // Builds the histogram from the raw frame. Its automatic limits hold unless
                    // they are replaced below.
                    IMLib.IM_DoHistogramProcess(buf, daliFileContent.getIrImage());

                    // A stored palette range replaces the histogram limits. Each end is turned
                    // into a gray level by MT_TempToGray with the restored parameters.
                    if(paletteMaxTemp != -1000){
                        int[] gray = new int[1];
                        MTlibActivity.MT_TempToGray(daliFileContent.getMtd(),paletteMaxTemp,gray);
                        IMLib.IM_SetHistogramMaxGray(buf,gray[0]);
                    }
                    if(paletteMinTemp != -1000){
                        int[] gray = new int[1];
                        MTlibActivity.MT_TempToGray(daliFileContent.getMtd(),paletteMinTemp,gray);
                        IMLib.IM_SetHistogramMinGray(buf,gray[0]);
                    }

                    // Renders the frame into argb with the palette and limits set above.
                    IMLib.IM_DoIfrProcess(buf, daliFileContent.getIrImage(), argb);
                    if(daliFileContent.getCcdLength() > 0){
                        byte[] ccdData = daliFileContent.getCcd();
                        Bitmap ccdBitmap = BitmapFactory.decodeByteArray(ccdData,0,ccdData.length);
                        CCDCutState state = daliFileContent.getCcdCutState();
                        // Because && binds tighter than ||, the blank branch is taken when both W
                        // and H are 0, or when either exceeds the infrared frame size. That branch
                        // stores a blank transparent PNG the size of the visible picture.
                        // Otherwise the visible picture is cropped to the cut state and stored as
                        // JPEG at quality 80.
                        if(state.getW() == 0 && state.getH() == 0
                                || state.getW() > daliFileContent.getHeader().getnImageWidth()
                                || state.getH() > daliFileContent.getHeader().getnImageHeight()){
                            Bitmap resizeBmp = Bitmap.createBitmap(ccdBitmap.getWidth(), ccdBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            resizeBmp.compress(Bitmap.CompressFormat.PNG, 80, baos);
                            ccd = baos.toByteArray();
                            if(ccdBitmap != null)ccdBitmap.recycle();
                            if(resizeBmp != null)resizeBmp.recycle();
                        }else{
                            int cropWidth = state.getW();
                            int cropHeight = state.getH();
                            // Clips the crop to the CCD bitmap so createBitmap stays in bounds.
                            // Example: X 500, W 200, bitmap width 640 gives cropWidth = 640 - 500 =
                            // 140.
                            if(state.getX() + cropWidth > ccdBitmap.getWidth()){
                                cropWidth = ccdBitmap.getWidth() - state.getX();
                            }
                            if(state.getY() + cropHeight > ccdBitmap.getHeight()){
                                cropHeight = ccdBitmap.getHeight() - state.getY();
                            }
                            Bitmap resizeBmp = Bitmap.createBitmap(ccdBitmap, state.getX(), state.getY(),cropWidth  , cropHeight);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            resizeBmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                            ccd = baos.toByteArray();
                            if(ccdBitmap != null)ccdBitmap.recycle();
                            if(resizeBmp != null)resizeBmp.recycle();
                        }
                        // The infrared layer is partly transparent only when a visible picture
                        // sits beneath it.
                        drawIrImageView.setAlpha(0.6f);
                    }else{
                        drawIrImageView.setAlpha(1.0f);
                    }
                    // Message 1 shows the result on the UI thread.
                    irBitmap = BitmapUtils.createMyBitmap(argb,width,height);
                    handler.sendEmptyMessage(1);
                } else {
                    PictureEditActivity.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                        }
                    });
                }
            } catch (Exception e) {
                // Errors, such as running out of memory while decoding bitmaps, are caught as well
                // and close the screen.
                e.printStackTrace();
                PictureEditActivity.this.handler.post(failed);
            } catch (Error error) {
                error.printStackTrace();
                PictureEditActivity.this.handler.post(failed);
            }


        }
    }

    /**
     * Runs on the UI thread. A load runs message 1, then 2, then 4 with arg1 1. A successful save
     * ends with message 3. New measurement parameters arrive as message 4 with arg1 0.
     */
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                loadingDialog.dismiss();
                getWindowManager().getDefaultDisplay();
                // Both image views take the container's width and a 4:3 height. Example: width
                // 1080 gives height 810.
                int w = imageContainer.getWidth();
                int h = imageContainer.getHeight();

                if(ccd != null){
                    Bitmap bmpDecode = BitmapFactory.decodeByteArray(ccd, 0, ccd.length);
                    visibleImageView.setBitmap(bmpDecode);
                    Rect src_rect = new Rect(0,0,bmpDecode.getWidth(),bmpDecode.getHeight());
                    Rect dst_rect = new Rect(0,0,w,w * 3 / 4 );
                    ViewGroup.LayoutParams relPrams=visibleImageView.getLayoutParams();
                    relPrams.width=w;
                    relPrams.height= w * 3 / 4;
                    visibleImageView.setLayoutParams(relPrams);
                    visibleImageView.drawIrImage(src_rect,dst_rect);
                    visibleImageView.setVisibility(View.VISIBLE);
                    visibleImageView.invalidate();
                }

                if(irBitmap != null){
                    invisibleImageView.setBitmap(irBitmap);
                    Rect src_rect = new Rect(0,0,irBitmap.getWidth(),irBitmap.getHeight());
                    // The destination keeps the infrared frame's own aspect. Example: a 384x288
                    // frame at width 1080 gives 1080 * 288 / 384 = 810.
                    Rect dst_rect = new Rect(0,0,w,w * irBitmap.getHeight() / irBitmap.getWidth());
                    ViewGroup.LayoutParams relPrams=invisibleImageView.getLayoutParams();
                    relPrams.width=w;
                    relPrams.height= w * 3 / 4;
                    invisibleImageView.setLayoutParams(relPrams);
                    invisibleImageView.drawIrImage(src_rect,dst_rect);
                    invisibleImageView.invalidate();
                }

                if(paletteMaxTemp != -1000){
                    if(temperatureUnitIndex == 1){
                        // %.0f rounds to whole degrees. Example: 36.6 C shown in Celsius reads 37
                        // followed by the unit suffix.
                        maxTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, Convertor.CelsiusToFahrenheit(paletteMaxTemp)));
                    }else if(temperatureUnitIndex == 2){
                        maxTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, Convertor.CelsiusToKelvin(paletteMaxTemp)));
                    } else {
                        maxTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, paletteMaxTemp));
                    }
                }

                if(paletteMinTemp != -1000){
                    if(temperatureUnitIndex == 1){
                        minTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, Convertor.CelsiusToFahrenheit(paletteMinTemp)));
                    }else if(temperatureUnitIndex == 2){
                        minTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, Convertor.CelsiusToKelvin(paletteMinTemp)));
                    }else {
                        minTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, paletteMinTemp));
                    }
                }

                // The ruler shows the restored palette and direction.
                shadeguideLinearLayout.setRulerIndex(rulerIndex,rotationAngle);
                shadeguideLinearLayout.invalidate();

                // Message 2 reads the views' positions and sizes, so it waits about 100 ms,
                // letting the layout pass apply the sizes set above.
                new Thread(){
                    public void run() {
                        try{Thread.sleep(100);}catch (Exception e){}
                        handler.sendEmptyMessage(2);
                    }
                }.start();
            }else if(msg.what == 2){

                // Bounds of the shown image, used to place the overlay over it.
                int left = 0,top = 0,right = 0,bottom = 0;
                if(ccd != null) {
                    left = visibleImageView.getLeft();
                    top = visibleImageView.getTop();
                    right = visibleImageView.getRight();
                    bottom = visibleImageView.getBottom();
                }else{
                    left = invisibleImageView.getLeft();
                    top = invisibleImageView.getTop();
                    right = invisibleImageView.getRight();
                    bottom = invisibleImageView.getBottom();
                }

                //根据view的位置构建的一个Framelayou布局
                // Overlay container sized and placed over the shown image. Shape coordinates are
                // in this container's pixels, which calculateTemp scales to sensor pixels.
                FrameLayout frameLayout = new FrameLayout(PictureEditActivity.this);

                // The overlay takes the shown image's size, so overlay pixels and displayed image
                // pixels coincide.
                if(ccd != null) {
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(visibleImageView.getWidth(), visibleImageView.getHeight()));
                }else{
                    frameLayout.setLayoutParams(new ViewGroup.LayoutParams(invisibleImageView.getWidth(), invisibleImageView.getHeight()));
                }
                frameLayout.setX(left);
                frameLayout.setY(top);

                // Captures the rendered infrared view at display size into cutBitmap, then hides
                // the view. From here on, infrared is seen only through drawIrImageView.
                invisibleImageView.setDrawingCacheEnabled(true);
                Bitmap cacheBmp = invisibleImageView.getDrawingCache();
                if(cacheBmp != null) {
                    cutBitmap = Bitmap.createBitmap(cacheBmp);
                }
                invisibleImageView.setDrawingCacheEnabled(false);
                invisibleImageView.invalidate();

                visibleImageView.setVisibility(View.VISIBLE);
                invisibleImageView.setVisibility(View.INVISIBLE);

                // Each load adds one overlay, and message 2 runs once per load.
                imageContainer.addView(frameLayout);
                drawShapeContainer = frameLayout;
                // Touching empty overlay space clears the selection. Returning false leaves the
                // event unconsumed.
                drawShapeContainer.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        selectedView = null;
                        refreshSelectView();
                        updateAdapter();
                        return false;
                    }
                });

                int w = 0,h=0;
                if(ccd != null) {
                    w = visibleImageView.getWidth();
                    h = visibleImageView.getHeight();
                }else{
                    w = invisibleImageView.getWidth();
                    h = invisibleImageView.getHeight();
                }
                // Default placements lie on the diagonal at twelfths of the overlay size, and line
                // starts sit at the left edge a third and two thirds down. Example: a 1080x810
                // overlay gives positions[4] = (450, 337) and lines at y 270 and 540.
                Position[] positions = new Position[10];
                Position[] recPositions = new Position[10];
                for(int i = 1;i <= 10;i++){
                    if(i <= 2){
                        Position pos = new Position(0, h * i / 3);
                        lineViewPosition[i-1] = pos;
                    }
                    Position pos = new Position(w * i / 12,h * i / 12);
                    positions[i-1] = pos;
                    Position recPos = new Position(w * i / 12,h * i / 12);
                    recPositions[i-1] = recPos;
                }

                // Points and rectangles use the diagonal steps from the middle outward: the 5th,
                // 6th, 4th, 7th and so on, out to the 1st and 10th.
                pointViewPosition[0] = positions[4];
                pointViewPosition[1] = positions[5];
                pointViewPosition[2] = positions[3];
                pointViewPosition[3] = positions[6];
                pointViewPosition[4] = positions[2];
                pointViewPosition[5] = positions[7];
                pointViewPosition[6] = positions[1];
                pointViewPosition[7] = positions[8];
                pointViewPosition[8] = positions[0];
                pointViewPosition[9] = positions[9];

                recViewPosition[0] = recPositions[4];
                recViewPosition[1] = recPositions[5];
                recViewPosition[2] = recPositions[3];
                recViewPosition[3] = recPositions[6];
                recViewPosition[4] = recPositions[2];
                recViewPosition[5] = recPositions[7];
                recViewPosition[6] = recPositions[1];
                recViewPosition[7] = recPositions[8];
                recViewPosition[8] = recPositions[0];
                recViewPosition[9] = recPositions[9];

                //清除掉所有旧的轮廓，重新绘制
                drawShapeContainer.removeAllViews();

                if(ccd != null) {
                    left = visibleImageView.getLeft();
                    top = visibleImageView.getTop();
                    right = visibleImageView.getRight();
                    bottom = visibleImageView.getBottom();
                }else{
                    left = invisibleImageView.getLeft();
                    top = invisibleImageView.getTop();
                    right = invisibleImageView.getRight();
                    bottom = invisibleImageView.getBottom();
                }


                // The infrared layer is moved and laid out over the shown image, matching the
                // overlay.
                drawIrImageView.setX(left);
                drawIrImageView.setY(top);
                drawIrImageView.layout(left, top, right, bottom);
                drawIrImageView.invalidate();

                // First load only: the frame is set to cover the whole image.
                if(isFirstShow) {
                    isFirstShow = false;
                    coverRectangleView.setOriLeft(0);
                    coverRectangleView.setOriTop(0);
                    if(ccd != null) {
                        coverRectangleView.setOriRight(visibleImageView.getWidth());
                        coverRectangleView.setOriBottom(visibleImageView.getHeight());
                    } else {
                        coverRectangleView.setOriRight(invisibleImageView.getWidth());
                        coverRectangleView.setOriBottom(invisibleImageView.getHeight());
                    }
                }

                // The frame view is on the overlay only while coverShow is true.
                if(coverShow) {
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    coverRectangleView.setLayoutParams(layoutParams);
                    if(ccd != null) {
                        coverRectangleView.setScreenW_H(visibleImageView.getWidth(), visibleImageView.getHeight());
                    } else {
                        coverRectangleView.setScreenW_H(invisibleImageView.getWidth(), invisibleImageView.getHeight());
                    }
                    drawShapeContainer.addView(coverRectangleView);
                }
                try {
                    int cutx = 0,cuty = 0,cutw = 0,cuth = 0;
                    if(ccd != null) {
                        cutx = coverRectangleView.getOriLeft() * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth();
                        cuty = coverRectangleView.getOriTop() * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
                        cutw = (coverRectangleView.getOriRight() - coverRectangleView.getOriLeft()) * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth();
                        cuth = (coverRectangleView.getOriBottom() - coverRectangleView.getOriTop()) * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
                    }else{
                        cutx = coverRectangleView.getOriLeft() * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth();
                        cuty = coverRectangleView.getOriTop() * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
                        cutw = (coverRectangleView.getOriRight() - coverRectangleView.getOriLeft()) * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth();
                        cuth = (coverRectangleView.getOriBottom() - coverRectangleView.getOriTop()) * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
                    }

                    // The source and destination rectangles are both the frame itself, so
                    // cutBitmap is copied without scaling and infrared appears only inside the
                    // frame. Any exception is printed, and the layer is left as it was.
                    drawIrImageView.setBitmap(cutBitmap);
                    Rect src_rect = new Rect(coverRectangleView.getOriLeft(),coverRectangleView.getOriTop(),coverRectangleView.getOriRight(),coverRectangleView.getOriBottom());
                    Rect dst_rect = new Rect(coverRectangleView.getOriLeft(),coverRectangleView.getOriTop(),coverRectangleView.getOriRight(),coverRectangleView.getOriBottom());
                    drawIrImageView.drawIrImage(src_rect,dst_rect);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Dragging the frame lets the frame move itself first, then repaints the infrared
                // region for its new edges. Every event is consumed.
                coverRectangleView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        isChange = true;
                        CoverRectangleView coverRectangleView  = (CoverRectangleView)v;
                        coverRectangleView.onTouch(v,event);
                        try{
                            int cutx = 0,cuty = 0,cutw = 0,cuth = 0;
                            if(ccd != null) {
                                cutx = coverRectangleView.getOriLeft() * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth();
                                cuty = coverRectangleView.getOriTop() * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
                                cutw = (coverRectangleView.getOriRight() - coverRectangleView.getOriLeft()) * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth();
                                cuth = (coverRectangleView.getOriBottom() - coverRectangleView.getOriTop()) * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
                            }else{
                                cutx = coverRectangleView.getOriLeft() * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth();
                                cuty = coverRectangleView.getOriTop() * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
                                cutw = (coverRectangleView.getOriRight() - coverRectangleView.getOriLeft()) * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth();
                                cuth = (coverRectangleView.getOriBottom() - coverRectangleView.getOriTop()) * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
                            }

                            drawIrImageView.setBitmap(cutBitmap);
                            Rect src_rect = new Rect(coverRectangleView.getOriLeft(),coverRectangleView.getOriTop(),coverRectangleView.getOriRight(),coverRectangleView.getOriBottom());
                            Rect dst_rect = new Rect(coverRectangleView.getOriLeft(),coverRectangleView.getOriTop(),coverRectangleView.getOriRight(),coverRectangleView.getOriBottom());
                            drawIrImageView.drawIrImage(src_rect,dst_rect);

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        return true;
                    }
                });

                // Restored points get the same 61x61 views, transparent background and delete
                // popup as newly added ones.
                for (int i = 0; i < pointViewList.size(); i++) {
                    DragPointView dragPointView = pointViewList.get(i);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(61, 61);
                    dragPointView.setLayoutParams(layoutParams);
                    dragPointView.setBackgroundColor(Color.TRANSPARENT);
                    if(ccd != null) {
                        dragPointView.setScreenW_H(visibleImageView.getWidth(), visibleImageView.getHeight());
                    } else {
                        dragPointView.setScreenW_H(invisibleImageView.getWidth(), invisibleImageView.getHeight());
                    }
                    dragPointView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final DragPointView dragPointView = (DragPointView) v;
                            final View contentView = getLayoutInflater().inflate(R.layout.point_long_click_layout, null);
                            final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            contentView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pw.dismiss();
                                    // Deletion matches by number rather than by view. It removes
                                    // the first listed point with that number from both the
                                    // overlay and the list.
                                    int itemIndex = dragPointView.getPointIndex();
                                    for (int i = 0; i < pointViewList.size(); i++) {
                                        DragPointView itemView = pointViewList.get(i);
                                        if (itemView.getPointIndex() == itemIndex) {
                                            drawShapeContainer.removeView(itemView);
                                            pointViewList.remove(itemView);
                                            isChange = true;
                                            // Frees the number for reuse. Example: deleting point
                                            // 3 clears pointIsInserted[2].
                                            pointIsInserted[itemIndex - 1] = false;
                                            break;
                                        }
                                    }
                                    updateAdapter();
                                }
                            });
                            pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // The y offset is minus the point's height, which lifts the popup by
                            // that height. Example: a 60-pixel point gives -60.
                            pw.showAsDropDown(v, 0, (dragPointView.getOriTop() - dragPointView.getOriBottom()));
                            return true;
                        }
                    });
                    drawShapeContainer.addView(dragPointView);
                }

                for (int i = 0; i < lineViewList.size(); i++) {
                    final DragLineView dragLineView = lineViewList.get(i);
                    dragLineView.setHandler(handler);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dragLineView.setLayoutParams(layoutParams);
                    if(ccd != null) {
                        dragLineView.setScreenW_H(visibleImageView.getWidth(), visibleImageView.getHeight());
                    } else {
                        dragLineView.setScreenW_H(invisibleImageView.getWidth(), invisibleImageView.getHeight());
                    }
                    // A long press on a line opens toggles for max, min, average and curve. The
                    // first three rebuild the list, because they decide its child rows; curve only
                    // redraws the line.
                    dragLineView.setOnLongClickAction(new Runnable() {
                        @Override
                        public void run() {
                            final View contentView = getLayoutInflater().inflate(R.layout.line_long_click_layout, null);
                            final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            Button deleteButton = (Button)contentView.findViewById(R.id.delete_button);
                            ImageView maxTemperImageView = (ImageView)contentView.findViewById(R.id.max_temper_imageview);
                            ImageView minTemperImageView = (ImageView)contentView.findViewById(R.id.min_temper_imageview);
                            ImageView avgTemperImageView = (ImageView)contentView.findViewById(R.id.avg_temper_imageview);
                            ImageView curveImageView = (ImageView)contentView.findViewById(R.id.curve_imageview);
                            if (dragLineView.isMaxShow()) {
                                maxTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                maxTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if (dragLineView.isMinShow()) {
                                minTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                minTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if (dragLineView.isAvgShow()) {
                                avgTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                avgTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if(dragLineView.isCurveShow()){
                                curveImageView.setImageResource(R.drawable.togglebutton_on);
                            }else{
                                curveImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            maxTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragLineView.setMaxShow(!dragLineView.isMaxShow());
                                    if (dragLineView.isMaxShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            minTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragLineView.setMinShow(!dragLineView.isMinShow());
                                    if (dragLineView.isMinShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            avgTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragLineView.setAvgShow(!dragLineView.isAvgShow());
                                    if (dragLineView.isAvgShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            curveImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragLineView.setCurveShow(!dragLineView.isCurveShow());
                                    if (dragLineView.isCurveShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    dragLineView.invalidate();
                                }
                            });
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pw.dismiss();
                                    int itemIndex = dragLineView.getLineIndex();
                                    for (int i = 0; i < lineViewList.size(); i++) {
                                        DragLineView itemView = lineViewList.get(i);
                                        if (itemView.getLineIndex() == itemIndex) {
                                            drawShapeContainer.removeView(itemView);
                                            lineViewList.remove(itemView);
                                            isChange = true;
                                            lineIsInserted[itemIndex - 1] = false;
                                            break;
                                        }
                                    }
                                    updateAdapter();
                                }
                            });
                            pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // The popup is shifted a third of the overlay width to the right and
                            // up by the overlay height / 1.1. Example: a 1080x810 overlay gives
                            // 360 and -736.
                            pw.showAsDropDown(dragLineView, drawShapeContainer.getWidth() / 3, (int)(-drawShapeContainer.getHeight()/1.1));
                        }
                    });
                    // A double tap snaps the line to span the overlay through its centre. A
                    // vertical line becomes horizontal, a horizontal one vertical, and a slanted
                    // one goes to the nearer axis. Example: (0,0) to (100,40) has |dy|/|dx| = 0.4,
                    // which is at most 1, so it becomes horizontal at the centre's y.
                    dragLineView.setOnDoubleClickAction(new Runnable() {
                        @Override
                        public void run() {
                            isChange = true;
                            int centerX = dragLineView.getCenterX();
                            int centerY = dragLineView.getCenterY();
                            if(dragLineView.getStartX() == dragLineView.getStopX()){
                                dragLineView.setStartX(0);
                                dragLineView.setStopX(drawShapeContainer.getWidth());
                                dragLineView.setStartY(centerY);
                                dragLineView.setStopY(centerY);
                            }else if(dragLineView.getStartY() == dragLineView.getStopY()){
                                dragLineView.setStartY(0);
                                dragLineView.setStopY(drawShapeContainer.getHeight());
                                dragLineView.setStartX(centerX);
                                dragLineView.setStopX(centerX);
                            }else if(Math.abs(dragLineView.getStartY()-dragLineView.getStopY())/Math.abs(dragLineView.getStartX()-dragLineView.getStopX()) <= 1){
                                dragLineView.setStartX(0);
                                dragLineView.setStopX(drawShapeContainer.getWidth());
                                dragLineView.setStartY(centerY);
                                dragLineView.setStopY(centerY);
                            }else{
                                dragLineView.setStartY(0);
                                dragLineView.setStopY(drawShapeContainer.getHeight());
                                dragLineView.setStartX(centerX);
                                dragLineView.setStopX(centerX);
                            }
                        }
                    });
                    drawShapeContainer.addView(dragLineView);
                }

                // Restored rectangles get 61x61 views and a popup with min, max and average
                // toggles; they have no curve toggle.
                for (int i = 0; i < recViewList.size(); i++) {
                    DragRectangleView dragRectangleView = recViewList.get(i);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(61, 61);
                    dragRectangleView.setLayoutParams(layoutParams);
                    if(ccd != null) {
                        dragRectangleView.setScreenW_H(visibleImageView.getWidth(), visibleImageView.getHeight());
                    } else {
                        dragRectangleView.setScreenW_H(invisibleImageView.getWidth(), invisibleImageView.getHeight());
                    }
                    dragRectangleView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final DragRectangleView dragRectangleView = (DragRectangleView) v;
                            final View contentView = getLayoutInflater().inflate(R.layout.rec_long_click_layout, null);
                            final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            Button deleteButton = (Button) contentView.findViewById(R.id.delete_button);
                            ImageView maxTemperImageView = (ImageView) contentView.findViewById(R.id.max_temper_imageview);
                            ImageView minTemperImageView = (ImageView) contentView.findViewById(R.id.min_temper_imageview);
                            ImageView avgTemperImageView = (ImageView) contentView.findViewById(R.id.avg_temper_imageview);
                            if (dragRectangleView.isMaxShow()) {
                                maxTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                maxTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if (dragRectangleView.isMinShow()) {
                                minTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                minTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if (dragRectangleView.isAvgShow()) {
                                avgTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                avgTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            maxTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragRectangleView.setMaxShow(!dragRectangleView.isMaxShow());
                                    if (dragRectangleView.isMaxShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            minTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragRectangleView.setMinShow(!dragRectangleView.isMinShow());
                                    if (dragRectangleView.isMinShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            avgTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragRectangleView.setAvgShow(!dragRectangleView.isAvgShow());
                                    if (dragRectangleView.isAvgShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pw.dismiss();
                                    // Deleting a rectangle frees its number, in the same way as
                                    // for points.
                                    int itemIndex = dragRectangleView.getRecIndex();
                                    for (int i = 0; i < recViewList.size(); i++) {
                                        DragRectangleView itemView = recViewList.get(i);
                                        if (itemView.getRecIndex() == itemIndex) {
                                            drawShapeContainer.removeView(itemView);
                                            recViewList.remove(itemView);
                                            isChange = true;
                                            recIsInserted[itemIndex - 1] = false;
                                            break;
                                        }
                                    }
                                    updateAdapter();
                                }
                            });
                            pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            // The popup is raised by the rectangle's height.
                            pw.showAsDropDown(v, 0, (dragRectangleView.getOriTop() - dragRectangleView.getOriBottom()));
                            return true;
                        }
                    });
                    drawShapeContainer.addView(dragRectangleView);
                }
                drawShapeContainer.invalidate();
                // arg1 1 keeps the palette range just restored from the file while message 4
                // measures the shapes.
                handler.obtainMessage(4, 1, 0).sendToTarget();
            }else if(msg.what == 3){
                // Closing through finish returns RESULT_OK to the caller.
                savingDialog.dismiss();
                Toast.makeText(PictureEditActivity.this, getString(R.string.text_save_success), Toast.LENGTH_LONG).show();
                finish();
            }else if(msg.what == 4){
                // Recomputes shape temperatures, then reruns the histogram with no manual
                // override. After new parameters (arg1 0) the automatic gray extremes become
                // paletteMaxTemp and paletteMinTemp; message 2 sends arg1 1, so the range restored
                // from the XML is kept when the image is shown.
                calculateTemp();
                short width = daliFileContent.getHeader().getnImageWidth();
                short height = daliFileContent.getHeader().getnImageHeight();
                int length =daliFileContent.getIrImageLength();
                int oneGroupLength = width * height;
                int groupTotal = length / oneGroupLength;
                int[] argb = new int[oneGroupLength];
                int[] colorPalette = readPaletteFile(rulerIndex, rotationAngle);
                IMLib.IM_GetBufferColorRuler(buf, colorPalette);
                IMLib.IM_SwapColorRulerBuffer(buf);
                IMLib.IM_DoHistogramProcess(buf,daliFileContent.getIrImage());
                // The histogram's own limits, turned into temperatures with the current
                // parameters.
                int maxGray = IMLib.IM_GetHistogramMaxGray(buf);
                int minGray = IMLib.IM_GetHistogramMinGray(buf);
                float[] minTemp = new float[1];
                float[] maxTemp = new float[1];
                MTlibActivity.MT_GrayToTemp(daliFileContent.getMtd(), minGray, minTemp);
                MTlibActivity.MT_GrayToTemp(daliFileContent.getMtd(), maxGray, maxTemp);
                if(msg.arg1 == 0) {
                    paletteMaxTemp = maxTemp[0];
                    paletteMinTemp = minTemp[0];
                }
                // Null unless the parameter screen has returned at least once.
                if(recalculatingDialog != null) {
                    recalculatingDialog.dismiss();
                }
                // The Type 5 broadcast reaches paletteChangeBroadcastReceiver, which re-renders
                // with the range settled above.
                Intent intent = new Intent("com.minerex.PaletteChange");
                intent.putExtra("Type",5);
                PictureEditActivity.this.sendBroadcast(intent);
            }
        }
    };

    /**
     * On a selection-change broadcast, every shape is redrawn, every reading is recomputed and the
     * edit is marked unsaved.
     */
    private BroadcastReceiver selectChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshSelectView();
            calculateTemp();//计算所有图形的温度信息
            isChange = true;
        }
    };

    private BroadcastReceiver paletteChangeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Type 5 (finger lift, end of loading) changes no temperatures.
            isChange = isChange || intent.getIntExtra("Type",-1) != 5;
            int type = intent.getIntExtra("Type",-1);
            float dy = intent.getFloatExtra("dy",-1);
            shadeguideLinearLayout.getHeight();
            // Step in degrees for a drag of dy, scaled so that 256 units of dy move the whole
            // range. Example: a range of 30 - 20 = 10 with dy 25.6 gives v = 1.
            float v = (paletteMaxTemp - paletteMinTemp)*(dy)/256;
            // Types 1 and 2 shift the range by -v, moving only the ends that are not held. The
            // arrows show the direction of the drag.
            if(type == 1 || type == 2) {
                if(!isMinTempFocus) {
                    paletteMaxTemp = paletteMaxTemp - v;
                }
                if(!isMaxTempFocus) {
                    paletteMinTemp = paletteMinTemp - v;
                }
                // Keeps the range at least 1 degree wide by moving an end that is not held; with
                // both held, neither moves. Example: max 20.5, min 20, nothing held gives min
                // 19.5.
                if(paletteMaxTemp - paletteMinTemp < 1){
                    if(!isMinTempFocus && !isMaxTempFocus){
                        paletteMinTemp = paletteMaxTemp - 1;
                    }else if(isMinTempFocus && !isMaxTempFocus){
                        paletteMinTemp = paletteMaxTemp - 1;
                    }else if(!isMinTempFocus && isMaxTempFocus){
                        paletteMaxTemp = paletteMinTemp + 1;
                    }
                }
                if(type == 1) {
                    if(!isMinTempFocus)maxTempImageView.setImageResource(R.drawable.gesture_down);
                    if(!isMaxTempFocus)minTempImageView.setImageResource(R.drawable.gesture_down);
                }
                if(type == 2) {
                    if(!isMinTempFocus)maxTempImageView.setImageResource(R.drawable.gesture_up);
                    if(!isMaxTempFocus)minTempImageView.setImageResource(R.drawable.gesture_up);
                }
            }else if(type == 3){
                v = Math.abs(v);
                if(v == 0)v = 1;
                if(!isMinTempFocus) {
                    paletteMaxTemp = paletteMaxTemp + v;
                    maxTempImageView.setImageResource(R.drawable.gesture_up);
                }
                if(!isMaxTempFocus) {
                    paletteMinTemp = paletteMinTemp - v;
                    minTempImageView.setImageResource(R.drawable.gesture_down);
                }
                if(paletteMaxTemp - paletteMinTemp < 1){
                    if(!isMinTempFocus && !isMaxTempFocus){
                        paletteMinTemp = paletteMaxTemp - 1;
                    }else if(isMinTempFocus && !isMaxTempFocus){
                        paletteMinTemp = paletteMaxTemp - 1;
                    }else if(!isMinTempFocus && isMaxTempFocus){
                        paletteMaxTemp = paletteMinTemp + 1;
                    }
                }
            }else if(type == 4){
                v = Math.abs(v);
                if(!isMinTempFocus) {
                    paletteMaxTemp = paletteMaxTemp - v;
                    maxTempImageView.setImageResource(R.drawable.gesture_down);
                }
                if(!isMaxTempFocus) {
                    paletteMinTemp = paletteMinTemp + v;
                    minTempImageView.setImageResource(R.drawable.gesture_up);
                }
                if(paletteMaxTemp - paletteMinTemp < 1){
                    if(!isMinTempFocus && !isMaxTempFocus){
                        paletteMinTemp = paletteMaxTemp - 1;
                    }else if(isMinTempFocus && !isMaxTempFocus){
                        paletteMinTemp = paletteMaxTemp - 1;
                    }else if(!isMinTempFocus && isMaxTempFocus){
                        paletteMaxTemp = paletteMinTemp + 1;
                    }
                }
            }else if(type == 5){
                if(isMaxTempFocus) {
                    maxTemperatureTextView.setTextColor(Color.BLUE);
                } else {
                    maxTemperatureTextView.setTextColor(Color.WHITE);
                }
                if(isMinTempFocus){
                    minTemperatureTextView.setTextColor(Color.BLUE);
                }else {
                    minTemperatureTextView.setTextColor(Color.WHITE);
                }
                maxTempImageView.setImageResource(0);
                minTempImageView.setImageResource(0);
            }
            // Every type, 5 included, re-renders the image with the current range.
            refreshIrImage();
        }
    };

    /**
     * Type 1 resets the range to PaletteOriMaxTemp and PaletteOriMinTemp of the XML as loaded, and
     * an absent attribute leaves that end as it is. Type 2 flips the palette direction. Every
     * action marks the edit unsaved.
     */
    private BroadcastReceiver actionBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isChange = true;
            int type = intent.getIntExtra("Type",-1);
            if(type == 1){ // 还原
                if(document != null) {
                    Element rootElement = document.getDocumentElement();
                    String oriMaxTemp = rootElement.getAttribute("PaletteOriMaxTemp");
                    String oriMinTemp = rootElement.getAttribute("PaletteOriMinTemp");
                    if(oriMaxTemp != null && oriMaxTemp.length() != 0){
                        paletteMaxTemp = Float.parseFloat(oriMaxTemp);
                    }
                    if(oriMinTemp != null && oriMinTemp.length() != 0){
                        paletteMinTemp = Float.parseFloat(oriMinTemp);
                    }
                    refreshIrImage();
                }
            }else if(type == 2){
                // Flipping between -90 and 90 reverses the palette order through readPaletteFile.
                if(rotationAngle == -90){
                    rotationAngle = 90;
                }else{
                    rotationAngle = -90;
                }
                shadeguideLinearLayout.setRulerIndex(rulerIndex, rotationAngle);
                refreshIrImage();
            }
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // With unsaved changes, back asks whether to save. Saving goes through saveEdit,
            // which finishes after the save.
            if(isChange) {
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.text_message))
                        .setMessage(getString(R.string.text_save_change_or_not))
                        .setPositiveButton(getString(R.string.text_save_change),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveEdit();
                                    }
                                })
                        .setNegativeButton(getString(R.string.text_not_save_change),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
            }else {
                finish();
            }
        }
        return false;
    }

    /**
     * Builds the UI. Only when a picture was passed does it wire the edit controls and start the
     * restore thread behind a loading dialog; otherwise nothing is loaded and the controls do
     * nothing.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_edit);
        // The unit preference defaults to 0, Celsius.
        temperatureUnitIndex = ActivityUtil.getPreferenceInt(this,"temperature_unit_index",0);
        if (temperatureUnitIndex == 1) {
            temperatureUnitStr = getString(R.string.text_unit_fahrenheit);
        } else if(temperatureUnitIndex == 2) {
            temperatureUnitStr = getString(R.string.text_unit_kelvin);
        } else {
            temperatureUnitStr = getString(R.string.text_unit_celsius);
        }
        TextView temperatureUnitTextView = (TextView)findViewById(R.id.temperature_unit);
        temperatureUnitTextView.setText(temperatureUnitStr);
        NavigationBar navigationBar = (NavigationBar)findViewById(R.id.navigationBar);
        // The bar's back button works like the device back key.
        navigationBar.getBtn_left().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isChange) {
                    new AlertDialog.Builder(PictureEditActivity.this)
                            .setTitle(getString(R.string.text_message))
                            .setMessage(getString(R.string.text_save_change_or_not))
                            .setPositiveButton(getString(R.string.text_save_change),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveEdit();
                                        }
                                    })
                            .setNegativeButton(getString(R.string.text_not_save_change),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                }else {
                    finish();
                }
            }
        });
        // The bar's save button saves even when nothing has changed.
        navigationBar.getBtn_right().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEdit();
            }
        });
        shapeTempContainer = (LinearLayout)findViewById(R.id.shape_temp_container);
        imageContainer = (FrameLayout) findViewById(R.id.image_container);
        visibleImageView = (DrawIrImageView)findViewById(R.id.visible_imageview);
        invisibleImageView =(DrawIrImageView)findViewById(R.id.invisible_imageview);
        drawIrImageView = (DrawIrImageView)findViewById(R.id.draw_ir_imageview);
        maxTemperatureTextView = (TextView)findViewById(R.id.max_temperature);
        minTemperatureTextView = (TextView)findViewById(R.id.min_temperature);
        maxTempContainer = (LinearLayout)findViewById(R.id.max_temp_container);
        minTempContainer = (LinearLayout)findViewById(R.id.min_temp_container);
        maxTempImageView = (ImageView)findViewById(R.id.max_temp_lock_imageview);
        minTempImageView = (ImageView)findViewById(R.id.min_temp_lock_imageview);
        shadeguideLinearLayout = (PaletteLinearLayout) findViewById(R.id.shadeguide);
        addPoint = (ImageView)findViewById(R.id.add_point_imageview);
        addLine = (ImageView)findViewById(R.id.add_line_imageview);
        addBox = (ImageView)findViewById(R.id.add_box_imageview);
        paletteImageview = (ImageView)findViewById(R.id.palette_imageview);
        argumentControlImageview = (ImageView)findViewById(R.id.argument_control_imageview);
        switchControlImageview = (ImageView)findViewById(R.id.switch_control_imageview);
        listView = (ExpandableListView)findViewById(R.id.expandablelistview);

        listView.setVerticalScrollBarEnabled(false);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ExpandableListAdapter(this);
        listView.setAdapter(adapter);
        // Consuming group clicks keeps every group expanded.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
        listView.setOnChildClickListener(null);
        listView.setGroupIndicator(null);
        listView.setDividerHeight(0);
        pointViewList = new ArrayList<DragPointView>();
        lineViewList = new ArrayList<DragLineView>();
        recViewList = new ArrayList<DragRectangleView>();
        intent = getIntent();
        clickFile = (File)intent.getSerializableExtra("ClickFile");

        if(clickFile != null) {
            // Tapping the max label cycles through three states: nothing locked becomes max, max
            // becomes nothing, and min becomes max. With max highlighted, gestures hold the min
            // end.
            maxTempContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isMinTempFocus && !isMaxTempFocus) {
                        isMaxTempFocus = true;
                        maxTemperatureTextView.setTextColor(Color.BLUE);
                        minTempImageView.setImageBitmap(null);
                        minTemperatureTextView.setTextColor(Color.WHITE);
                    } else if(isMaxTempFocus && !isMinTempFocus) {
                        isMaxTempFocus = false;
                        maxTempImageView.setImageBitmap(null);
                        minTempImageView.setImageBitmap(null);
                        maxTemperatureTextView.setTextColor(Color.WHITE);
                    } else if(!isMaxTempFocus && isMinTempFocus) {
                        isMaxTempFocus = true;
                        isMinTempFocus = false;
                        maxTemperatureTextView.setTextColor(Color.BLUE);
                        minTempImageView.setImageBitmap(null);
                        minTemperatureTextView.setTextColor(Color.WHITE);
                    }
                }
            });
            // The min label cycles the same way. With min highlighted, gestures hold the max end.
            minTempContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!isMaxTempFocus && !isMinTempFocus) {
                        isMinTempFocus = true;
                        maxTempImageView.setImageBitmap(null);
                        maxTemperatureTextView.setTextColor(Color.WHITE);
                        minTemperatureTextView.setTextColor(Color.BLUE);
                    } else if(!isMaxTempFocus && isMinTempFocus) {
                        isMinTempFocus = false;
                        maxTempImageView.setImageBitmap(null);
                        minTempImageView.setImageBitmap(null);
                        minTemperatureTextView.setTextColor(Color.WHITE);
                    } else if(isMaxTempFocus && !isMinTempFocus) {
                        isMaxTempFocus = false;
                        isMinTempFocus = true;
                        maxTempImageView.setImageBitmap(null);
                        maxTemperatureTextView.setTextColor(Color.WHITE);
                        minTemperatureTextView.setTextColor(Color.BLUE);
                    }
                }
            });
            // A long press asks for a typed max value, which returns in onActivityResult as
            // request 3; the min label uses request 4.
            maxTempContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PictureEditActivity.this, GetInputValueActivity.class);
                    intent.putExtra("Title", PictureEditActivity.this.getString(R.string.text_input_max_temp));
                    startActivityForResult(intent, 3);
                    return false;
                }
            });
            minTempContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PictureEditActivity.this, GetInputValueActivity.class);
                    intent.putExtra("Title", PictureEditActivity.this.getString(R.string.text_input_min_temp));
                    startActivityForResult(intent, 4);
                    return false;
                }
            });
            // Adds a point. It takes the lowest free number and the first free default position,
            // lays a 60-pixel square there and remeasures every shape. At 10 points it does
            // nothing. It needs the overlay built by message 2.
            addPoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pointViewList == null || pointViewList.size() >= 10) return;
                    final DragPointView dragPointView = new DragPointView(PictureEditActivity.this);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(61, 61);
                    dragPointView.setLayoutParams(layoutParams);
                    dragPointView.setBackgroundColor(Color.TRANSPARENT);
                    dragPointView.setScreenW_H(drawShapeContainer.getWidth(), drawShapeContainer.getHeight());
                    // Example: with numbers 1 and 2 in use, slots 0 and 1 are true, so the new
                    // point is numbered 3.
                    for (int i = 0; i < pointIsInserted.length; i++) {
                        if (!pointIsInserted[i]) {
                            pointIsInserted[i] = true;
                            dragPointView.setPointIndex(i + 1);
                            break;
                        }
                    }
                    // A position counts as taken when a point's top-left lies within 10 pixels of
                    // it on both axes. With no points the loop stops at once and position 0 is
                    // used. If every position is taken, index stays 0.
                    int index = 0;
                    for (int i = 0; i < 10; i++) {
                        if (pointViewList.size() <= 0) break;
                        Position position = pointViewPosition[i];
                        boolean flag = true;
                        //判断该位置是否已被占用
                        for (int j = 0; j < pointViewList.size(); j++) {
                            DragPointView itemView = pointViewList.get(j);
                            if ((Math.abs(itemView.getOriLeft() - position.getX()) < 10) && (Math.abs(itemView.getOriTop() - position.getY()) < 10)) {
                                flag = false;
                                break;
                            }
                        }
                        if (flag) {
                            index = i;
                            break;
                        }
                    }
                    // The view is added and listed before its layout is set, and calculateTemp
                    // runs last, so the new point is measured at its final place.
                    drawShapeContainer.addView(dragPointView);
                    isChange = true;
                    pointViewList.add(dragPointView);
                    updateAdapter();
                    Position position = pointViewPosition[index];
                    dragPointView.setLayout(position.getX(), position.getY(), position.getX() + 60, position.getY() + 60);
                    // A long press shows the delete popup for this point.
                    dragPointView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final DragPointView dragPointView = (DragPointView) v;
                            final View contentView = getLayoutInflater().inflate(R.layout.point_long_click_layout, null);
                            final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            Button deleteButton = (Button) contentView.findViewById(R.id.delete_button);
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pw.dismiss();
                                    int itemIndex = dragPointView.getPointIndex();
                                    for (int i = 0; i < pointViewList.size(); i++) {
                                        DragPointView itemView = pointViewList.get(i);
                                        if (itemView.getPointIndex() == itemIndex) {
                                            drawShapeContainer.removeView(itemView);
                                            pointViewList.remove(itemView);
                                            isChange = true;
                                            pointIsInserted[itemIndex - 1] = false;
                                            break;
                                        }
                                    }
                                    updateAdapter();
                                }
                            });
                            pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            pw.showAsDropDown(v, 0, (dragPointView.getOriTop() - dragPointView.getOriBottom()));
                            return true;
                        }
                    });
                    calculateTemp();//计算所有图形的温度信息
                }
            });

            // Adds one of at most two lines, horizontal and spanning the overlay from the left
            // edge.
            addLine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (lineViewList == null || lineViewList.size() >= 2) return;
                    final DragLineView dragLineView = new DragLineView(PictureEditActivity.this);
                    dragLineView.setHandler(handler);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dragLineView.setLayoutParams(layoutParams);
                    dragLineView.setScreenW_H(drawShapeContainer.getWidth(), drawShapeContainer.getHeight());
                    //index 要减1才是数组角标，从0开始。所以这里要+1
                    for (int i = 0; i < lineIsInserted.length; i++) {
                        if (!lineIsInserted[i]) {
                            lineIsInserted[i] = true;
                            dragLineView.setLineIndex(i + 1);
                            break;
                        }
                    }
                    // The first line goes a third of the way down. The second also goes a third
                    // down, unless a horizontal first line lies within 10 pixels of there, in
                    // which case it goes two thirds down. Example: an overlay 810 high puts them
                    // at 270 and 540.
                    if (lineViewList.size() < 1) {
                        //初始化p1/p2点的位置
                        Position position = lineViewPosition[0];
                        dragLineView.setLayout(position.getX(), position.getY(), drawShapeContainer.getWidth(), position.getY());
                    } else {
                        DragLineView itemLineView = lineViewList.get(0);
                        if (itemLineView.getStartY() == itemLineView.getStopY()) {
                            if(Math.abs(itemLineView.getStartY()-lineViewPosition[0].getY()) > 10){
                                dragLineView.setLayout(lineViewPosition[0].getX(), lineViewPosition[0].getY(), drawShapeContainer.getWidth(), lineViewPosition[0].getY());
                            }else if(Math.abs(itemLineView.getStartY()-lineViewPosition[1].getY()) > 10){
                                dragLineView.setLayout(lineViewPosition[1].getX(), lineViewPosition[1].getY(), drawShapeContainer.getWidth(), lineViewPosition[1].getY());
                            }
                        } else {
                            Position position = lineViewPosition[0];
                            dragLineView.setLayout(position.getX(), position.getY(), drawShapeContainer.getWidth(), position.getY());
                        }
                    }
                    drawShapeContainer.addView(dragLineView);
                    isChange = true;
                    lineViewList.add(dragLineView);
                    updateAdapter();
                    // Same popup and toggles as for restored lines in message 2.
                    dragLineView.setOnLongClickAction(new Runnable() {
                        @Override
                        public void run() {
                            final View contentView = getLayoutInflater().inflate(R.layout.line_long_click_layout, null);
                            final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            Button deleteButton = (Button)contentView.findViewById(R.id.delete_button);
                            ImageView maxTemperImageView = (ImageView)contentView.findViewById(R.id.max_temper_imageview);
                            ImageView minTemperImageView = (ImageView)contentView.findViewById(R.id.min_temper_imageview);
                            ImageView avgTemperImageView = (ImageView)contentView.findViewById(R.id.avg_temper_imageview);
                            ImageView curveImageView = (ImageView)contentView.findViewById(R.id.curve_imageview);
                            if (dragLineView.isMaxShow()) {
                                maxTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                maxTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if (dragLineView.isMinShow()) {
                                minTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                minTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if (dragLineView.isAvgShow()) {
                                avgTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                avgTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if(dragLineView.isCurveShow()){
                                curveImageView.setImageResource(R.drawable.togglebutton_on);
                            }else {
                                curveImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            maxTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragLineView.setMaxShow(!dragLineView.isMaxShow());
                                    if (dragLineView.isMaxShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            minTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragLineView.setMinShow(!dragLineView.isMinShow());
                                    if (dragLineView.isMinShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            avgTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragLineView.setAvgShow(!dragLineView.isAvgShow());
                                    if (dragLineView.isAvgShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            curveImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragLineView.setCurveShow(!dragLineView.isCurveShow());
                                    if (dragLineView.isCurveShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    dragLineView.invalidate();
                                }
                            });
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pw.dismiss();
                                    int itemIndex = dragLineView.getLineIndex();
                                    for (int i = 0; i < lineViewList.size(); i++) {
                                        DragLineView itemView = lineViewList.get(i);
                                        if (itemView.getLineIndex() == itemIndex) {
                                            drawShapeContainer.removeView(itemView);
                                            lineViewList.remove(itemView);
                                            isChange = true;
                                            lineIsInserted[itemIndex - 1] = false;
                                            break;
                                        }
                                    }
                                    updateAdapter();
                                }
                            });
                            pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            pw.showAsDropDown(dragLineView, drawShapeContainer.getWidth() / 3, (int)(-drawShapeContainer.getHeight()/1.1));
                        }
                    });
                    // Same snapping rule as for restored lines.
                    dragLineView.setOnDoubleClickAction(new Runnable() {
                        @Override
                        public void run() {
                            isChange = true;
                            int centerX = dragLineView.getCenterX();
                            int centerY = dragLineView.getCenterY();
                            if(dragLineView.getStartX() == dragLineView.getStopX()){
                                dragLineView.setStartX(0);
                                dragLineView.setStopX(drawShapeContainer.getWidth());
                                dragLineView.setStartY(centerY);
                                dragLineView.setStopY(centerY);
                            }else if(dragLineView.getStartY() == dragLineView.getStopY()){
                                dragLineView.setStartY(0);
                                dragLineView.setStopY(drawShapeContainer.getHeight());
                                dragLineView.setStartX(centerX);
                                dragLineView.setStopX(centerX);
                            }else if(Math.abs(dragLineView.getStartY()-dragLineView.getStopY())/Math.abs(dragLineView.getStartX()-dragLineView.getStopX()) <= 1){
                                dragLineView.setStartX(0);
                                dragLineView.setStopX(drawShapeContainer.getWidth());
                                dragLineView.setStartY(centerY);
                                dragLineView.setStopY(centerY);
                            }else{
                                dragLineView.setStartY(0);
                                dragLineView.setStopY(drawShapeContainer.getHeight());
                                dragLineView.setStartX(centerX);
                                dragLineView.setStopX(centerX);
                            }
                        }
                    });
                    calculateTemp();//计算所有图形的温度信息
                }
            });

            // Adds one of at most ten rectangles as a 100-pixel square at the first free default
            // position. It is numbered and placed the same way as points.
            addBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recViewList == null || recViewList.size() >= 10) return;
                    final DragRectangleView dragRectangleView = new DragRectangleView(PictureEditActivity.this);
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(61, 61);
                    dragRectangleView.setLayoutParams(layoutParams);
                    dragRectangleView.setScreenW_H(drawShapeContainer.getWidth(), drawShapeContainer.getHeight());
                    for (int i = 0; i < recIsInserted.length; i++) {
                        if (!recIsInserted[i]) {
                            recIsInserted[i] = true;
                            dragRectangleView.setRecIndex(i + 1);
                            break;
                        }
                    }
                    int index = 0;
                    for (int i = 0; i < 10; i++) {
                        if (recViewList.size() <= 0) break;
                        Position position = recViewPosition[i];
                        boolean flag = true;
                        //判断该位置是否已被占用
                        for (int j = 0; j < recViewList.size(); j++) {
                            DragRectangleView itemView = recViewList.get(j);
                            if ((Math.abs(itemView.getOriLeft() - position.getX()) < 10) && (Math.abs(itemView.getOriTop() - position.getY()) < 10)) {
                                flag = false;
                                break;
                            }
                        }
                        if (flag) {
                            index = i;
                            break;
                        }
                    }
                    drawShapeContainer.addView(dragRectangleView);
                    isChange = true;
                    recViewList.add(dragRectangleView);
                    updateAdapter();
                    Position position = recViewPosition[index];
                    dragRectangleView.setLayout(position.getX(), position.getY(), position.getX() + 100, position.getY() + 100);
                    // Same rectangle popup as in message 2.
                    dragRectangleView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            final DragRectangleView dragRectangleView = (DragRectangleView) v;
                            final View contentView = getLayoutInflater().inflate(R.layout.rec_long_click_layout, null);
                            final PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                            Button deleteButton = (Button) contentView.findViewById(R.id.delete_button);
                            ImageView maxTemperImageView = (ImageView) contentView.findViewById(R.id.max_temper_imageview);
                            ImageView minTemperImageView = (ImageView) contentView.findViewById(R.id.min_temper_imageview);
                            ImageView avgTemperImageView = (ImageView) contentView.findViewById(R.id.avg_temper_imageview);
                            if (dragRectangleView.isMaxShow()) {
                                maxTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                maxTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if (dragRectangleView.isMinShow()) {
                                minTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                minTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            if (dragRectangleView.isAvgShow()) {
                                avgTemperImageView.setImageResource(R.drawable.togglebutton_on);
                            } else {
                                avgTemperImageView.setImageResource(R.drawable.togglebutton_off);
                            }
                            maxTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragRectangleView.setMaxShow(!dragRectangleView.isMaxShow());
                                    if (dragRectangleView.isMaxShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            minTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragRectangleView.setMinShow(!dragRectangleView.isMinShow());
                                    if (dragRectangleView.isMinShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            avgTemperImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    isChange = true;
                                    dragRectangleView.setAvgShow(!dragRectangleView.isAvgShow());
                                    if (dragRectangleView.isAvgShow()) {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_on);
                                    } else {
                                        ImageView imageView = (ImageView) v;
                                        imageView.setImageResource(R.drawable.togglebutton_off);
                                    }
                                    updateAdapter();
                                }
                            });
                            deleteButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    pw.dismiss();
                                    int itemIndex = dragRectangleView.getRecIndex();
                                    for (int i = 0; i < recViewList.size(); i++) {
                                        DragRectangleView itemView = recViewList.get(i);
                                        if (itemView.getRecIndex() == itemIndex) {
                                            drawShapeContainer.removeView(itemView);
                                            recViewList.remove(itemView);
                                            isChange = true;
                                            recIsInserted[itemIndex - 1] = false;
                                            break;
                                        }
                                    }
                                    updateAdapter();
                                }
                            });
                            pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            pw.showAsDropDown(v, 0, (dragRectangleView.getOriTop() - dragRectangleView.getOriBottom()));
                            return true;
                        }
                    });
                    calculateTemp();//计算所有图形的温度信息
                }
            });

            // The chosen palette returns as request 2.
            paletteImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PictureEditActivity.this, PaletteSelectActivity.class);
                    startActivityForResult(intent, 2);
                }
            });

            // Opens the parameter screen with the data XML path and the current parameters; unset
            // ones are sent as -1E06F. Its result returns as request 1.
            argumentControlImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(PictureEditActivity.this, ArgControlActivity.class);
                    intent.putExtra("FilePath",clickFile.getAbsolutePath().replace("edit","data").replace("jpg","xml"));
                    intent.putExtra("Emissivity",m_emissivity);
                    intent.putExtra("Ambient",m_ambient);
                    intent.putExtra("Distant",m_distant);
                    intent.putExtra("Background",m_background);
                    intent.putExtra("Humidity",m_humidity);
                    startActivityForResult(intent, 1);
                }
            });

            // Toggles the crop frame, but only when there is a visible picture. Hiding it removes
            // the frame view and repaints the infrared region it bounds. Showing it adds the frame
            // and selects it.
            switchControlImageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ccd == null) {
                        Toast.makeText(PictureEditActivity.this,getString(R.string.text_no_ccd_cut_disable),Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (coverRectangleView != null) {
                        isChange = true;
                        if(coverShow) {
                            coverShow = !coverShow;
                            drawShapeContainer.removeView(coverRectangleView);
                            drawIrImageView.setBitmap(cutBitmap);
                            Rect src_rect = new Rect(coverRectangleView.getOriLeft(),coverRectangleView.getOriTop(),coverRectangleView.getOriRight(),coverRectangleView.getOriBottom());
                            Rect dst_rect = new Rect(coverRectangleView.getOriLeft(),coverRectangleView.getOriTop(),coverRectangleView.getOriRight(),coverRectangleView.getOriBottom());
                            drawIrImageView.drawIrImage(src_rect,dst_rect);
                        } else {
                            coverShow = !coverShow;
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            coverRectangleView.setLayoutParams(layoutParams);
                            coverRectangleView.setScreenW_H(drawShapeContainer.getWidth(), drawShapeContainer.getHeight());
                            drawShapeContainer.addView(coverRectangleView);
                            selectedView = coverRectangleView;
                            refreshSelectView();
                        }
                    }
                }
            });
            // The dialog must exist before the thread starts, because every load outcome dismisses
            // it.
            loadingDialog = ProgressDialog.show(PictureEditActivity.this,"","");
            new RestoreShapeThread().start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                isChange = true;
                // Missing extras become -1E06F, the unset value. CalculateTemperatureThread
                // applies the new parameters and ends in message 4 with arg1 0, so the palette
                // range resets to the automatic limits.
                m_emissivity = data.getFloatExtra("emissivity", -1E06F);
                m_ambient = data.getFloatExtra("ambient", -1E06F);
                m_distant = data.getFloatExtra("distant", -1E06F);
                m_background = data.getFloatExtra("background", -1E06F);
                m_humidity = data.getFloatExtra("humidity", -1E06F);
                recalculatingDialog = ProgressDialog.show(PictureEditActivity.this,"","");
                new CalculateTemperatureThread(m_emissivity,m_ambient,m_distant,m_background,m_humidity).start();
            }
        }else if(requestCode == 2) {
            if(resultCode == RESULT_OK) {
                isChange = true;
                // -1 means no palette came back, and everything stays as it was.
                int rulerIndex_ = data.getIntExtra("rulerIndex", -1);
                if(rulerIndex_ != -1){
                    rulerIndex = rulerIndex_;
                    // A newly chosen palette always starts in the -90 direction.
                    rotationAngle = -90;
                    shadeguideLinearLayout.setRulerIndex(rulerIndex,rotationAngle);
                    shadeguideLinearLayout.invalidate();
                    refreshIrImage();
                }
            }
        }else if(requestCode == 3) {
            if(resultCode == RESULT_OK) {
                isChange = true;
                // The typed value is in the display unit. It is converted to Celsius, clamped to
                // -273.2..3000 and kept at least 1 above the min. Example: 212 in Fahrenheit gives
                // 100; with min 20, a typed 20 in Celsius becomes 21.
                int max = data.getIntExtra("Value",-10000);
                if(max != -10000){
                    if(temperatureUnitIndex == 1) {
                        paletteMaxTemp = Convertor.FahrenheitToCelsius(max);
                    } else if(temperatureUnitIndex == 2) {
                        paletteMaxTemp = Convertor.KelvinToCelsius(max);
                    } else {
                        paletteMaxTemp = max;
                    }
                    if(paletteMaxTemp < -273.2){
                        paletteMaxTemp = -273.2f;
                    }
                    if(paletteMaxTemp > 3000){
                        paletteMaxTemp = 3000;
                    }
                    if(paletteMaxTemp <= (paletteMinTemp+1)){
                        paletteMaxTemp = paletteMinTemp + 1;
                    }
                    refreshIrImage();
                }
            }
        }else if(requestCode == 4) {
            if(resultCode == RESULT_OK) {
                isChange = true;
                // The typed min is handled the same way and kept at least 1 below the max.
                // Example: with max 30, a typed 35 becomes 29.
                int min = data.getIntExtra("Value",-10000);
                if(min != -10000){
                    if(temperatureUnitIndex == 1) {
                        paletteMinTemp = Convertor.FahrenheitToCelsius(min);
                    } else if(temperatureUnitIndex == 2) {
                        paletteMinTemp = Convertor.KelvinToCelsius(min);
                    }else{
                        paletteMinTemp = min;
                    }
                    if(paletteMinTemp < -273.2){
                        paletteMinTemp = -273.2f;
                    }
                    if(paletteMinTemp > 3000){
                        paletteMinTemp = 3000;
                    }
                    if(paletteMinTemp >= (paletteMaxTemp-1)) {
                        paletteMinTemp = paletteMaxTemp - 1;
                    }
                    refreshIrImage();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receivers are registered only while the screen is resumed, and onPause unregisters
        // the same three.
        IntentFilter intentFilter = new IntentFilter("com.minerex.SelectedChange");
        registerReceiver(selectChangeBroadcastReceiver, intentFilter);
        IntentFilter paletteChangeFilter = new IntentFilter("com.minerex.PaletteChange");
        registerReceiver(paletteChangeBroadcastReceiver, paletteChangeFilter);
        IntentFilter paletteActionFilter = new IntentFilter("com.minerex.PaletteAction");
        registerReceiver(actionBroadcastReceiver, paletteActionFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(selectChangeBroadcastReceiver);
        unregisterReceiver(paletteChangeBroadcastReceiver);
        unregisterReceiver(actionBroadcastReceiver);
    }

    @Override
    public void finish() {
        // Every exit, saved or not, returns RESULT_OK with the launching intent.
        setResult(RESULT_OK,getIntent());
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static selection and frees the native buffer once. buf is zeroed, so a second
        // call skips the free.
        selectedView = null;
        if(buf != 0){
            IMLib.IM_FreeResource(buf);
            buf = 0;
        }
    }

    /**
     * Reads a palette resource into 256 colors. It skips the first 54 bytes and reads 768 bytes as
     * 256 groups of three. Byte 0 of each group goes into bits 0-7, byte 1 into bits 8-15 and byte
     * 2 into bits 16-23, and the top byte stays 0. Example: 0x10, 0x20, 0x30 gives 0x302010.
     */
    private int[] readPaletteFile(int index,int angle) {
        int[] colorPalette_ = new int[256];
        // -1 means no palette chosen yet; the first palette is the default
        InputStream istr = getResources().openRawResource(index != -1 ? rulers[index] : rulers[0]);
        if (istr == null) return colorPalette_;
        byte rulerBytes[] = new byte[768];
        int len = 0;
        try {
            len = istr.available();
            istr.skip(54);
            // read may fill fewer bytes than asked. Bytes it leaves unfilled stay 0 and give
            // entries of 0.
            istr.read(rulerBytes);
            istr.close();
            int a = 0;
            // Angle 90 fills the table from 255 down, reversing the palette; any other angle fills
            // it from 0 up.
            if(angle == 90){
                a = 255;
                for (int i = 0; i < rulerBytes.length; i += 3) {
                    colorPalette_[a] |= (rulerBytes[i] & 0xff);
                    colorPalette_[a] |= (rulerBytes[i + 1] & 0xff) << 8;
                    colorPalette_[a] |= (rulerBytes[i + 2] & 0xff) << 16;
                    a--;
                }
            }else{
                a = 0;
                for (int i = 0; i < rulerBytes.length; i += 3) {
                    colorPalette_[a] |= (rulerBytes[i] & 0xff);
                    colorPalette_[a] |= (rulerBytes[i + 1] & 0xff) << 8;
                    colorPalette_[a] |= (rulerBytes[i + 2] & 0xff) << 16;
                    a++;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return colorPalette_;
    }

    /**
     * Re-renders the infrared frame on the UI thread with the current palette, direction and
     * range. It then updates the labels, refreshes cutBitmap and redraws the cropped infrared
     * layer. It needs a finished load, since it uses daliFileContent, buf, irBitmap and the crop
     * frame.
     */
    private void refreshIrImage(){
        short width = daliFileContent.getHeader().getnImageWidth();
        short height = daliFileContent.getHeader().getnImageHeight();
        int length =daliFileContent.getIrImageLength();
        int oneGroupLength = width * height;
        int groupTotal = length / oneGroupLength;
        int[] argb = new int[oneGroupLength];
        // The palette is reloaded on every render, so palette and direction changes take effect
        // here.
        int[] colorPalette = readPaletteFile(rulerIndex, rotationAngle);
        IMLib.IM_GetBufferColorRuler(buf, colorPalette);
        IMLib.IM_SwapColorRulerBuffer(buf);
        IMLib.IM_DoHistogramProcess(buf,daliFileContent.getIrImage());

        // Set ends override the histogram limits, as in the load.
        if(paletteMaxTemp != -1000){
            int[] gray = new int[1];
            MTlibActivity.MT_TempToGray(daliFileContent.getMtd(),paletteMaxTemp,gray);
            IMLib.IM_SetHistogramMaxGray(buf, gray[0]);
        }
        if(paletteMinTemp != -1000){
            int[] gray = new int[1];
            MTlibActivity.MT_TempToGray(daliFileContent.getMtd(),paletteMinTemp,gray);
            IMLib.IM_SetHistogramMinGray(buf, gray[0]);
        }

        IMLib.IM_DoIfrProcess(buf, daliFileContent.getIrImage(), argb);
        if(daliFileContent.getCcdLength() > 0){
            ccd = daliFileContent.getCcd();
            drawIrImageView.setAlpha(0.6f);
        }else{
            drawIrImageView.setAlpha(1.0f);
        }
        // The old bitmap is recycled before the new one replaces it on invisibleImageView.
        irBitmap.recycle();
        irBitmap = BitmapUtils.createMyBitmap(argb,width,height);
        if(irBitmap != null){
            int w = imageContainer.getWidth();
            int h = imageContainer.getHeight();
            invisibleImageView.setBitmap(irBitmap);
            Rect src_rect = new Rect(0,0,irBitmap.getWidth(),irBitmap.getHeight());
            // The destination keeps the frame's aspect, as in message 1.
            Rect dst_rect = new Rect(0,0,w,w * irBitmap.getHeight() / irBitmap.getWidth());
            ViewGroup.LayoutParams relPrams=invisibleImageView.getLayoutParams();
            relPrams.width=w;
            relPrams.height= w * 3 / 4;
            invisibleImageView.setLayoutParams(relPrams);
            invisibleImageView.drawIrImage(src_rect, dst_rect);
            invisibleImageView.invalidate();
        }
        if(paletteMaxTemp != -1000){
            if(temperatureUnitIndex == 1){
                maxTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, Convertor.CelsiusToFahrenheit(paletteMaxTemp)));
            }else if(temperatureUnitIndex == 2){
                maxTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, Convertor.CelsiusToKelvin(paletteMaxTemp)));
            }else {
                maxTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, paletteMaxTemp));
            }
        }
        if(paletteMinTemp != -1000){
            if(temperatureUnitIndex == 1){
                minTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, Convertor.CelsiusToFahrenheit(paletteMinTemp)));
            }else if(temperatureUnitIndex == 2){
                minTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, Convertor.CelsiusToKelvin(paletteMinTemp)));
            }else {
                minTemperatureTextView.setText(String.format("%.0f"+temperatureUnitStr, paletteMinTemp));
            }
        }
        // A new snapshot is taken because cutBitmap feeds drawIrImageView at display size.
        invisibleImageView.setDrawingCacheEnabled(true);
        Bitmap cacheBmp = invisibleImageView.getDrawingCache();
        if(cacheBmp != null) {
            cutBitmap = Bitmap.createBitmap(cacheBmp);
        }
        invisibleImageView.setDrawingCacheEnabled(false);
        invisibleImageView.invalidate();
        try {
            int cutx = 0,cuty = 0,cutw = 0,cuth = 0;
            if(ccd != null) {
                cutx = coverRectangleView.getOriLeft() * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth();
                cuty = coverRectangleView.getOriTop() * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
                cutw = (coverRectangleView.getOriRight() - coverRectangleView.getOriLeft()) * daliFileContent.getHeader().getnImageWidth() / visibleImageView.getWidth();
                cuth = (coverRectangleView.getOriBottom() - coverRectangleView.getOriTop()) * daliFileContent.getHeader().getnImageHeight() / visibleImageView.getHeight();
            }else{
                cutx = coverRectangleView.getOriLeft() * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth();
                cuty = coverRectangleView.getOriTop() * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
                cutw = (coverRectangleView.getOriRight() - coverRectangleView.getOriLeft()) * daliFileContent.getHeader().getnImageWidth() / invisibleImageView.getWidth();
                cuth = (coverRectangleView.getOriBottom() - coverRectangleView.getOriTop()) * daliFileContent.getHeader().getnImageHeight() / invisibleImageView.getHeight();
            }
            // Repaints only the frame's region of the new snapshot.
            drawIrImageView.setBitmap(cutBitmap);
            Rect src_rect = new Rect(coverRectangleView.getOriLeft(),coverRectangleView.getOriTop(),coverRectangleView.getOriRight(),coverRectangleView.getOriBottom());
            Rect dst_rect = new Rect(coverRectangleView.getOriLeft(),coverRectangleView.getOriTop(),coverRectangleView.getOriRight(),coverRectangleView.getOriBottom());
            drawIrImageView.drawIrImage(src_rect,dst_rect);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Measurement parameters, where -1E06F means unset. The restore thread and the parameter
     * screen set them, and the save writes only the ones that are set.
     */
    private float m_emissivity = -1E06F,m_ambient = -1E06F,m_distant = -1E06F,
            m_background = -1E06F,m_humidity = -1E06F;
    /**
     * Applies new measurement parameters off the UI thread. It writes them into the mtd buffer,
     * stores the buffer back, recomputes grayArray and then sends message 4.
     */
    private class CalculateTemperatureThread extends Thread {
        /**
         * Copies of the constructor values, which shadow the activity's fields of the same names.
         */
        float m_emissivity,m_ambient,m_distant,m_background,m_humidity;
        public CalculateTemperatureThread(float m_emissivity,float m_ambient,float m_distant,float m_background,float m_humidity){
            this.m_ambient = m_ambient;
            this.m_background = m_background;
            this.m_distant = m_distant;
            this.m_emissivity = m_emissivity;
            this.m_humidity = m_humidity;
        }

        public void run(){
            byte[] mtd = daliFileContent.getMtd();
            MTlibActivity.MT_SetAmbientTemp(mtd, m_ambient);
            MTlibActivity.MT_SetBackgroundTemp(mtd, m_background);
            // Distance and humidity are cut to ints, as in the restore.
            MTlibActivity.MT_SetDistantEx(mtd, (int) m_distant);
            MTlibActivity.MT_SetHumidity(mtd, (int) m_humidity);
            MTlibActivity.MT_SetEmissivity(mtd, m_emissivity);
            daliFileContent.setMtd(mtd);
            grayArray = PictureProcess.getGrayArray(daliFileContent);
            // sendEmptyMessage leaves arg1 at 0, so message 4 replaces the palette range with the
            // automatic limits.
            handler.sendEmptyMessage(4);
        }
    }
}
