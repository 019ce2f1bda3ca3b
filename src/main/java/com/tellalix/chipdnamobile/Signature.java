/*
 * Holds a monochrome signature image as one byte per pixel and checks it before accepting it. All
 * three constructors end in setImage: raw bytes are used as given, a Bitmap is thresholded by
 * color or by alpha, and a base64 string is decoded to a Bitmap first. setImage rejects bad
 * dimensions, small images and blank ones. cropToBounds then trims the grid to the inked area, and
 * rescale shrinks it so that the longer side is 150 pixels. These steps rewrite pixels, width and
 * height together and must keep pixels.length equal to width × height. toBitmap and toBase64String
 * turn the bytes back into a black-on-white PNG.
 */
package com.tellalix.chipdnamobile;

import Base64.Base64;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import timber.log.Timber;

class Signature implements Serializable {

    private static final int PIXEL_ON = 1;
    private static final int PIXEL_OFF = 0;
    /**
     * MAX_SIZE is the length at least one side must reach and also the longest side after
     * rescaling; MIN_SIZE is the smallest side accepted at every stage.
     */
    private static final int MAX_SIZE = 150;
    private static final int MIN_SIZE = 25;
    private static final long serialVersionUID = -1926327885941089579L;
    /**
     * Row-major from the top left, at index y * width + x; 0 is white and any other value black.
     */
    private byte[] pixels;
    private int width;
    private int height;
    private SignatureFormatEnum format;

    public Signature(byte[] pixels, int width, int height, SignatureFormatEnum format)
            throws ChipDnaMobileException {

        setImage(pixels, width, height, format);
    }

    public Signature(Bitmap bitmap) throws ChipDnaMobileException {

        int width;
        int height;
        // A null bitmap throws NullPointerException here, which becomes
        // ProvidedSignatureInvalidFormat.
        try {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } catch (RuntimeException e) {
            Timber.w(e);
            throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ProvidedSignatureInvalidFormat, e);
        }

        byte[] pixels;
        // Images made only of pure-channel pixels are thresholded by color; any other image is
        // thresholded by alpha below.
        if (isBlackAndWhite(bitmap)) {
            setImage(toBinaryArray(bitmap), width, height, SignatureFormatEnum.MONO);
        } else {
            // Iterating into the bitmap one pixel at a time
            // Allocating a row datastructure to ease Signature API representation
            pixels = new byte[width * height];

            int rowPtr = 0;
            for (int j = 0; j < height; j++) {
                for (int i = 0; i < width; i++) {
                    // Alpha above 0 marks ink: only a fully transparent pixel is off, and even a
                    // faintly opaque one is on.
                    if (Color.alpha(bitmap.getPixel(i, j)) > 0) {
                        pixels[rowPtr] = PIXEL_ON;
                    } else {
                        pixels[rowPtr] = PIXEL_OFF;
                    }
                    rowPtr++;
                }
            }
            setImage(pixels, width, height, SignatureFormatEnum.MONO);
        }
    }

    public Signature(String base64String) throws ChipDnaMobileException {
        Bitmap bmp = decodeBitmap(base64String);
        // BitmapFactory returns null for bytes it cannot decode as an image, so this case covers
        // valid base64 that is not a picture.
        if (bmp == null) {
            throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ProvidedSignatureInvalidFormat);
        }
        setImage(toBinaryArray(bmp), bmp.getWidth(), bmp.getHeight(), SignatureFormatEnum.MONO);
    }

    static Bitmap decodeBitmap(final String base64String) throws ChipDnaMobileException {
        try {
            // A decode failure from the Base64 library arrives as IOException and is mapped to the
            // same error as an undecodable image.
            byte[] imageBytes = Base64.decode(base64String, 0);
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (IOException e) {
            Timber.w(e);
            throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ProvidedSignatureInvalidFormat);
        }
    }

    /**
     * Sets and validates the Signature Image.
     *
     * @param pixels one byte per pixel, row by row from the top left; 0 being white and any
     *               other value considered black.
     * @param width  the number of pixels that make up the width of the Signature Image.
     * @param height the number of pixels that make up the height of the Signature Image.
     * @param format the type of signature to be applied.
     * @throws ChipDnaMobileException if the image is invalid, too small, blank or in an
     *                                unsupported format.
     */
    private void setImage(byte[] pixels, int width, int height, SignatureFormatEnum format)
            throws ChipDnaMobileException {

        // The fields are set before validation because the size checks, cropToBounds and rescale
        // read and rewrite the fields, not the arguments.
        this.pixels = pixels;
        this.width = width;
        this.height = height;
        this.format = format;

        if ((pixels == null) || (pixels.length == 0) || (width <= 0) || (height <= 0) || (format == null)) {
            // missing or invalid image data
            throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ProvidedSignatureInvalidFormat);
        }

        switch (format) {
            // MONO needs exactly one byte per pixel; for example, 200 × 60 needs 12000 bytes.
            case MONO:
                // Monochrome data
                if ((this.width * this.height * 1) != this.pixels.length) {
                    throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ProvidedSignatureInvalidFormat);
                }
                // && binds tighter than ||, so the image fails if both sides are under 150 or
                // either side is under 25. For example, 200 × 60 passes, 100 × 100 fails and 300 ×
                // 20 fails.
                if ((this.width < MAX_SIZE) && (this.height < MAX_SIZE) || (this.width < MIN_SIZE) || (this.height < MIN_SIZE)) {
                    throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ProvidedSignatureTooSmall);
                }

                // With 0/1 bytes the sum is the count of ink pixels, so 0 means a blank image.
                int i = 0;
                for (byte b : pixels) {
                    i += b;
                }

                if (i == 0) {
                    throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ProvidedSignatureOnlyContainsWhiteSpace);
                }

                boolean cropped = cropToBounds();

                // Size checks and rescaling only apply when both dimensions were cropped
                if (cropped) {
                    // Example: a 300 × 200 image whose ink spans x 10–179 and y 5–64 crops to 170
                    // × 60, which passes because 170 ≥ 150 and both sides are ≥ 25.
                    if ((this.width < MAX_SIZE) && (this.height < MAX_SIZE) || (this.width < MIN_SIZE) || (this.height < MIN_SIZE)) {
                        throw new ChipDnaMobileException(ChipDnaMobileErrorCode.CroppedSignatureTooSmall);
                    }

                    if ((this.width > MAX_SIZE) || (this.height > MAX_SIZE)) {
                        // Continuing the example, 170 × 60 scales to 150 × 52 (60 × 150 / 170,
                        // truncated). A crop of 300 × 40 would give 150 × 20 and throw
                        // ResizedSignatureTooSmall.
                        boolean hasScaled = rescale();
                        if (hasScaled && ((this.width < MIN_SIZE) || (this.height < MIN_SIZE))) {
                            throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ResizedSignatureTooSmall);
                        }
                    }
                }
                break;
            default:
                // Any format other than MONO is rejected.
                throw new ChipDnaMobileException(ChipDnaMobileErrorCode.ProvidedSignatureUnsupportedFormat);
        }
        return;
    }

    private boolean cropToBounds() {
        final int oldWidth = width;
        final int oldHeight = height;
        // The grid is indexed [row][column], so below pixelColumn is the y index and pixelRow the
        // x index.
        byte[][] pixels2Dim = toTwoDimensionalArray();

        // Calculates the outermost bounds of the set pixels, i.e. the bounding box
        // of the written signature
        int minX;
        int maxX;
        int minY;
        int maxY;
        // The bounds start inverted, with the minimums at the far edge and the maximums at 0, so
        // the first ink pixel sets all four.
        minX = width;
        maxX = 0;
        minY = height;
        maxY = 0;

        for (int pixelColumn = 0; pixelColumn < pixels2Dim.length; pixelColumn++) {
            for (int pixelRow = 0; pixelRow < pixels2Dim[0].length; pixelRow++) {
                // Only bytes equal to PIXEL_ON count as ink here, while the blank check in
                // setImage counts any nonzero byte.
                if (pixels2Dim[pixelColumn][pixelRow] == PIXEL_ON) {
                    if (pixelRow < minX) {
                        minX = pixelRow;
                    }
                    if (pixelColumn < minY) {
                        minY = pixelColumn;
                    }
                    if (pixelRow > maxX) {
                        maxX = pixelRow;
                    }
                    if (pixelColumn > maxY) {
                        maxY = pixelColumn;
                    }
                }
            }
        }

        // Crop the grid to the bounding box, dropping the empty rows and columns
        // around the signature.
        int sigRows = maxY - minY + 1;
        // With no PIXEL_ON byte the bounds stay inverted, sigRows is at most 0 and the grid is
        // kept whole.
        if (sigRows > 0) {
            int sigColumns = maxX - minX + 1;
            if (sigColumns > 0) {
                byte[][] clippedAreaArray = new byte[sigRows][sigColumns];

                for (int y = minY; y <= maxY; y++) {
                    System.arraycopy(pixels2Dim[y], minX, clippedAreaArray[y - minY],
                            0, maxX + 1 - minX);
                }

                width = clippedAreaArray[0].length;
                height = clippedAreaArray.length;
                pixels2Dim = clippedAreaArray;
            }
        }
        setPixels(pixels2Dim);
        // True only when both width and height changed; for example, ink touching the left and
        // right edges leaves the width unchanged and returns false.
        return oldWidth != width && oldHeight != height;
    }

    private void setPixels(final byte[][] pixels2Dim) {
        // Relies on width and height already matching the grid passed in, so the new array holds
        // exactly rows × cols bytes.
        pixels = new byte[height * width];

        int rows = pixels2Dim.length;
        int cols = pixels2Dim[0].length;

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                pixels[(i * cols) + j] = pixels2Dim[i][j];
            }
        }
    }

    private byte[][] toTwoDimensionalArray() {
        byte[][] pixels2Dim = new byte[height][width];

        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                pixels2Dim[j][i] = pixels[(j * width) + i];
            }
        }
        return pixels2Dim;
    }

    private boolean rescale() {
        int beforeWidth = this.width;
        int beforeHeight = this.height;

        // The pixels go through a Bitmap so that Android's filtered scaling can be used, and are
        // then thresholded back to 0/1 bytes.
        Bitmap scaledBitmap = scaleToMaxSize(toBitmap());
        pixels = toBinaryArray(scaledBitmap);
        this.width = scaledBitmap.getWidth();
        this.height = scaledBitmap.getHeight();

        // True only when both sides changed; a square image larger than 150 becomes 150 × 150 and
        // so changes both.
        return beforeWidth != width && beforeHeight != height;
    }

    private static boolean isBlackAndWhite(final Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                int redComponent = Color.red(pixel);
                int greenComponent = Color.green(pixel);
                int blueComponent = Color.blue(pixel);
                // A pixel breaks black-and-white only when every channel is strictly between 0 and
                // 255, e.g. (128,128,128); (255,128,0) does not.
                if (redComponent != 0 && greenComponent != 0 && blueComponent != 0 &&
                        redComponent != 255 && greenComponent != 255 && blueComponent != 255) {
                    return false;
                }
            }
        }
        return true;
    }

    private byte[] toBinaryArray(final Bitmap bitmap) {
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        byte[] image = new byte[bitmapWidth * bitmapHeight];
        int rowPtr = 0;

        for (int y = 0; y < bitmapHeight; y++) {
            for (int x = 0; x < bitmapWidth; x++) {
                int pixel = bitmap.getPixel(x, y);
                int redComponent = Color.red(pixel);
                int greenComponent = Color.green(pixel);
                int blueComponent = Color.blue(pixel);
                // A pixel is ink when any channel is 0: black is on, white is off, and a gray such
                // as (128,128,128) from filtered scaling is off.
                if (redComponent == 0 || greenComponent == 0 || blueComponent == 0) {
                    image[rowPtr] = PIXEL_ON;
                } else {
                    image[rowPtr] = PIXEL_OFF;
                }
                rowPtr++;
            }
        }
        return image;
    }

    private Bitmap scaleToMaxSize(final Bitmap bitmap) {
        int bitmapHeight = bitmap.getHeight();
        int bitmapWidth = bitmap.getWidth();
        int newWidth = MAX_SIZE;
        int newHeight = MAX_SIZE;

        // The longer side becomes 150 and the other is scaled with integer division; a square
        // image becomes 150 × 150.
        if (bitmapHeight > bitmapWidth) {
            newWidth = (bitmapWidth * MAX_SIZE) / bitmapHeight;
        } else if (bitmapHeight < bitmapWidth) {
            newHeight = (bitmapHeight * MAX_SIZE) / bitmapWidth;
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true /*filter*/);
    }

    Bitmap toBitmap() {

        Bitmap bmp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);

        int rowPtr = 0;
        for (int y = 0; y < this.height; y++) {
            for (int x = 0; x < this.width; x++) {
                if (this.pixels[rowPtr] == 0) {
                    bmp.setPixel(x, y, Color.WHITE);
                } else {
                    bmp.setPixel(x, y, Color.BLACK);
                }
                rowPtr++;
            }
        }
        return bmp;
    }

    public byte[] getPixels() {
        // Returns the internal array itself, so changes made by the caller alter this signature.
        return pixels;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public SignatureFormatEnum getFormat() {
        return format;
    }

    /**
     * The image as base64 PNG, as it is sent with a transaction.
     */
    String getImageData() {
        return toBase64String();
    }

    String toBase64String() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final Base64.OutputStream outputStream = new Base64.OutputStream(byteArrayOutputStream);

        Bitmap bmp = null;
        // Only MONO has a rendering; with any other format nothing is written and the result is an
        // empty string.
        switch (format) {
            case MONO:
                bmp = toBitmap();
                break;
            default:
                break;
        }

        if (bmp != null) {
            // PNG is lossless, so Android ignores the quality argument 0.
            bmp.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
        }
        try {
            // Closing a ByteArrayOutputStream has no effect, so it still takes any bytes the
            // Base64 stream writes when that stream is closed next.
            byteArrayOutputStream.close();
            outputStream.close();
        } catch (IOException e) {
            Timber.w(e);
        }
        return byteArrayOutputStream.toString();
    }
}
