package com.minerex.daliir.stubs;

import com.minerex.daliir.jni.CCDCutState;
import com.minerex.daliir.jni.DALIFileContent;
import com.minerex.daliir.jni.TagDLIMAGEFILEHEADER;
import com.taldatec.jni.dlv.DlvJni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Stands in for the native library DlvJni (com.taldatec.jni.dlv.DlvJni, the IR picture reader).
 * Plain Java. The stand-in's picture file is a JPEG: each pixel's luminance (0..255) is the IR
 * frame's gray, gray = 8000 + 64 * luminance (16-bit little-endian, row-major from the top left),
 * and the JPEG itself is the visible (ccd) image, cut as the whole frame. A JPEG carries no
 * measurement parameters, so the mtd block starts at 25 C ambient and background, emissivity 0.95,
 * 50 % humidity and 1 m, which the header repeats.
 */
@Implements(DlvJni.class)
public class ShadowDlvJni {

    private static final float AMBIENT = 25f;
    private static final float BACKGROUND = 25f;
    private static final float EMISSIVITY = 0.95f;
    private static final int HUMIDITY = 50;
    private static final int DISTANCE_CM = 100;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static DALIFileContent getIRHeader(String dlvFilePath) {
        File file = new File(dlvFilePath);
        byte[] jpeg;
        BufferedImage image;
        try {
            jpeg = Files.readAllBytes(file.toPath());
            // JPEG files start with the SOI marker FF D8.
            if (jpeg.length < 2 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
                return null;
            }
            image = ImageIO.read(new ByteArrayInputStream(jpeg));
        } catch (Exception e) {
            return null;
        }
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = image.getRGB(0, 0, w, h, null, 0, w);
        byte[] ir = new byte[w * h * 2];
        for (int i = 0; i < rgb.length; i++) {
            int lum = (299 * ((rgb[i] >> 16) & 0xff) + 587 * ((rgb[i] >> 8) & 0xff) + 114 * (rgb[i] & 0xff)) / 1000;
            int gray = 8000 + lum * 64;
            ir[2 * i] = (byte) gray;
            ir[2 * i + 1] = (byte) (gray >> 8);
        }

        byte[] mtd = new byte[ShadowMTlibActivity.MTD_LENGTH];
        ShadowMTlibActivity.MT_SetAmbientTemp(mtd, AMBIENT);
        ShadowMTlibActivity.MT_SetBackgroundTemp(mtd, BACKGROUND);
        ShadowMTlibActivity.MT_SetEmissivity(mtd, EMISSIVITY);
        ShadowMTlibActivity.MT_SetHumidity(mtd, HUMIDITY);
        ShadowMTlibActivity.MT_SetDistantEx(mtd, DISTANCE_CM);

        TagDLIMAGEFILEHEADER header = new TagDLIMAGEFILEHEADER();
        header.setnFileVersion(3);
        header.setnImageWidth((short) w);
        header.setnImageHeight((short) h);
        header.setnImageBitCount((char) 16);
        header.setnImageLength(ir.length);
        header.setnCCDImageWidth((short) w);
        header.setnCCDImageHeight((short) h);
        header.setnColorID((char) 0);
        header.setnAmbientTemp100(Math.round(AMBIENT * 100));
        header.setnDistance((short) DISTANCE_CM);
        header.setnHum100((short) HUMIDITY);
        header.setfEmissivity100((short) Math.round(EMISSIVITY * 100));
        header.setDeviceType("JPEG");
        header.setDeviceID("JPEG " + w + "x" + h);
        header.setSystemVersion("1.0");
        header.setSystemCreateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(file.lastModified())));

        CCDCutState cut = new CCDCutState();
        cut.setW(w);
        cut.setH(h);

        DALIFileContent content = new DALIFileContent();
        content.setFileVersion(3);
        content.setHeader(header);
        content.setIrImage(ir);
        content.setIrImageLength(ir.length);
        content.setMtd(mtd);
        content.setMtdLength(mtd.length);
        content.setCcd(jpeg);
        content.setCcdLength(jpeg.length);
        content.setCcdCutState(cut);
        return content;
    }
}
