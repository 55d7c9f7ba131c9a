/*
 * Wraps a native map renderer behind a bitmap and a set of view parameters. LoadMap initializes
 * the renderer with map bytes at a scaled size, decodes its image into nowMap, and copies display
 * rectangles, position and scale into public fields through getMapPar. Move, ZoomIn, ZoomOut,
 * LoadSeg and RefBitmap first claim the isDrawing flag through startDrawing, which succeeds only
 * after a map is loaded and while no other operation holds it. RefBitmap re-renders on a
 * background thread and posts "drawmapok" to Traffic.handler. UnLoadMap waits for isDrawing to
 * clear, recycles both bitmaps and releases the native map.
 */
package com.ralvovio.driverbook.view.triffic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;

import com.ralvovio.driverbook.custom.Common;
import com.ralvovio.driverbook.jni.MapJni;
import com.ralvovio.driverbook.webviewdemo.HtmlWebView;

class MapThread {
    public Traffic parent = null;//owner
    private MapJni mj = new MapJni();//map jni object
    /**
     * Volatile because a loading thread sets it while other threads read it; startDrawing refuses
     * all work until it is true.
     */
    public volatile boolean isLoadMap = false;
    public boolean isGetImage = false;

    /**
     * Multiplies the requested view size, so a 320x240 request renders at 480x360.
     */
    public float zoomRatio = (float) 1.5;
    public int[] m_rtMapDisplay = new int[4];
    public int[] m_rtClient = new int[4];
    public int[] m_rtMap = new int[4];
    public double longitude = 0;
    public double latitude = 0;
    public int mapScale = 0;

    public Bitmap lastMap = null;
    public Bitmap nowMap = null;
    public int offset = 0;

    public volatile boolean isDrawing = false;
    /**
     * Held false while nowMap is being replaced; RefBitmap waits on it before swapping the bitmap.
     */
    public boolean canUseNowMap = false;
    // variable
    private byte[] mapdata = null;
    private byte[] segdata = null;
    private int mapsize = 0;
    private int segsize = 0;
    private int width = 320;
    private int height = 360;
    private int cityid = -1;
    private int scale = 1;

    public MapThread() {
    }

    public void LoadMap(byte[] newMapData, int newMapSize, int newCityId,
                        int newWidth, int newHeight, boolean isSync) {
        // A second LoadMap does nothing while a map is loaded, so UnLoadMap must come first.
        if (!isLoadMap) {
            mapdata = newMapData;
            mapsize = newMapSize;
            cityid = newCityId;
            width = (int) (newWidth * zoomRatio);
            height = (int) (newHeight * zoomRatio);

            // select which to load;
            Log.e("wjjni", "width:" + width);
            Log.e("wjjni", "height:" + height);
            // When isSync is true the work runs on a new thread and ends by sending "loadmapok";
            // otherwise it runs on the caller's thread.
            if (isSync) {
                Thread rThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            mj.initMap(mapdata, segdata, mapsize, width,
                                    height, cityid, scale);
                            mj.zoomInScale(3);
                            // Read right after zoomInScale so the stored rectangles, position and
                            // scale match the image about to be decoded.
                            getMapPar();

                            byte[] tempimg = mj.getImage();
                            // Cleared before the old bitmap is recycled so readers skip nowMap
                            // during the swap.
                            canUseNowMap = false;
                            if (nowMap != null && !nowMap.isRecycled()) {
                                nowMap.recycle();
                                nowMap = null;
                            }
                            Log.e("mapndk", "decode bmp start");
                            nowMap = BitmapFactory.decodeByteArray(tempimg, 0,
                                    tempimg.length);
                            Log.e("mapndk", "decode bmp end");
                            canUseNowMap = true;
                            tempimg = null;

                            // Set only once the bitmap is decoded, so startDrawing cannot admit
                            // operations on a half-initialized map.
                            isLoadMap = true;
                            mapdata = null;
                            Message msg = new Message();
                            msg.obj = "loadmapok";
                            Traffic.handler.sendMessage(msg);
                        } catch (Exception e) {

                            // On any failure the parent gets code 96 and is finished; isLoadMap
                            // stays false, so a later LoadMap can run again.
                            HtmlWebView.handlerResult(parent,
                                    parent.trafficCommon,
                                    96, null);
                            parent.finish();
                            Log.e("catch", "catch:" + e.getMessage());
                        }
                    }
                };
                rThread.start();
            } else {
                try {
                    mj.initMap(mapdata, segdata, mapsize, width, height,
                            cityid, scale);
                    mj.zoomInScale(3);

                    byte[] tempimg = mj.getImage();
                    canUseNowMap = false;
                    if (nowMap != null && !nowMap.isRecycled()) {


                        nowMap.recycle();
                        nowMap = null;
                    }
                    Log.e("mapndk", "decode bmp start");
                    nowMap = BitmapFactory.decodeByteArray(tempimg, 0,
                            tempimg.length);
                    Log.e("mapndk", "decode bmp end");
                    canUseNowMap = true;
                    tempimg = null;

                    // In this branch the parameters are read after decoding rather than before.
                    getMapPar();
                    isLoadMap = true;
                    mapdata = null;
                    Message msg = new Message();
                    msg.obj = "loadmapok";

                } catch (Exception e) {
                    HtmlWebView.handlerResult(parent, parent.trafficCommon,
                            96, null);
                    parent.finish();
                    Log.e("catch", "catch:" + e.getMessage());
                }
            }
        }
    }

    public void LoadSeg(byte[] newSegData, int newSegSize) {
        // Tries up to 10 times, sleeping 1 s after each refused attempt, so the segment data is
        // silently dropped if no draw slot opens within about 10 s.
        boolean isWait = true;
        int count = 0;
        try {
            while (isWait && count < 10) {
                if (startDrawing()) {
                    segdata = newSegData;
                    segsize = newSegSize;

                    try {
                        mj.refresh(segdata);
                    } finally {
                        segdata = null;
                        isDrawing = false;
                    }
                    isWait = false;
                } else {
                    Thread.sleep(1000);
                }

                count++;
            }
        } catch (Exception e) {
        }
    }

    public void Move(int sX, int sY, int eX, int eY) {
        // Ignored when no map is loaded or another operation is drawing; this only moves the
        // native view, and a new image comes from RefBitmap.
        if (startDrawing()) {
            int[] start = new int[]{sX, sY};
            int[] end = new int[]{eX, eY};
            Log.e("wjjni", "wj--start:" + start[0] + "__" + start[1]);
            mj.move(start, end);
            isDrawing = false;
            Log.e("wjjni", "wj--end:" + end[0] + "__" + end[1]);
        }
    }

    /**
     * 放大地图
     */
    public void ZoomIn() {
        if (startDrawing()) {
            mj.zoomIn();
            isDrawing = false;
        }
    }

    /**
     * 缩小地图
     */
    public void ZoomOut() {
        if (startDrawing()) {
            mj.zoomOut();
            isDrawing = false;
        }
    }

    /**
     * The native side takes 1 to show segments and 0 to hide them.
     */
    public void setSeg(boolean isshow) {
        if (isshow) {
            mj.setSeg(1);
        } else {
            mj.setSeg(0);
        }
    }

    public int getSeg() {
        return mj.getSeg();
    }

    /**
     * 删除地图
     */
    public void UnLoadMap() {
        try {
            // Polls every 500 ms until the current drawing operation finishes before freeing its
            // bitmaps and native state.
            while (isDrawing) {
                Thread.sleep(500);
            }

            if (nowMap != null && !nowMap.isRecycled()) {
                nowMap.recycle();
                nowMap = null;
            }
            if (lastMap != null && !lastMap.isRecycled()) {
                lastMap.recycle();
                lastMap = null;
            }

            // Native memory is released only if a load completed, so calling this twice is
            // harmless.
            if (isLoadMap) {
                Log.e("wjdeubg", "wj--释放内存");
                mj.releaseMap();
                isLoadMap = false;
                mapdata = null;
                segdata = null;
            }

        } catch (Exception e) {

        }
    }

    public void RefBitmap() {
        // isDrawing stays claimed across the thread start and is released at the end of run on
        // both the success and the error path.
        if (startDrawing()) {
            Thread rThread = new Thread() {
                @Override
                public void run() {
                    try {
                        // The new image is fetched before the wait, so it reflects the native
                        // state at the time of this call.
                        byte[] tempimg = mj.getImage();
                        int count = 0;
                        // Waits at most 5 s for a concurrent swap to finish, then proceeds anyway.
                        while (!canUseNowMap && count < 5) {
                            Thread.sleep(1000);
                            count++;
                        }
                        canUseNowMap = false;
                        if (nowMap != null && !nowMap.isRecycled()) {
                            nowMap.recycle();
                            nowMap = null;
                        }
                        nowMap = BitmapFactory.decodeByteArray(tempimg, 0,
                                tempimg.length);
                        canUseNowMap = true;
                        tempimg = null;
                        getMapPar();
                        Message msg = new Message();
                        msg.obj = "drawmapok";
                        Traffic.handler.sendMessage(msg);

                        isDrawing = false;
                    } catch (Exception e) {
                        isDrawing = false;
                        Log.e("catch", "catch:" + e.getMessage());
                    }
                }
            };
            rThread.start();
        }
    }

    /**
     * Checks and sets isDrawing in one step, so two threads never both enter the native map.
     */
    private synchronized boolean startDrawing() {
        // Before LoadMap completes this returns false, so every drawing operation is a no-op.
        if (isLoadMap && !isDrawing) {
            isDrawing = true;
            return true;
        }
        return false;
    }

    public int GetWidth() {
        return width;
    }

    public int GetHeight() {
        return height;
    }

    public void getMapPar() {
        // The array needs at least 15 entries: 0–3 display rectangle, 4–7 client rectangle, 8–9
        // longitude and latitude, 10 scale, 13–14 map width and height; indices 11 and 12 are not
        // read.
        double[] parList = mj.getMapPar();
        m_rtMapDisplay[0] = (int) parList[0]; // left;
        m_rtMapDisplay[1] = (int) parList[1]; // top;
        m_rtMapDisplay[2] = (int) parList[2]; // right;
        m_rtMapDisplay[3] = (int) parList[3]; // bottom;
        m_rtClient[0] = (int) parList[4];
        m_rtClient[1] = (int) parList[5];
        m_rtClient[2] = (int) parList[6];
        m_rtClient[3] = (int) parList[7];
        longitude = parList[8];
        latitude = parList[9];
        mapScale = (int) parList[10];

        // The map rectangle always starts at the origin, so only its right and bottom come from
        // the native side.
        m_rtMap[0] = 0;
        m_rtMap[1] = 0;
        m_rtMap[2] = (int) parList[13];
        m_rtMap[3] = (int) parList[14];
        parList = null;
    }

    // getTakerRoadPar

    public String[] GetTakerRoadPar(int x, int y) {
        String[] result = new String[4];
        // The reply holds a 4-byte segment id, a 4-byte status, then GBK text; result[2] and
        // result[3] stay null unless that text is parsed.
        byte[] data = mj.getTakerPar(x, y);
        int segId = Common.byteToInt(data, 0);
        int status = Common.byteToInt(data, 4);
        result[0] = segId + "";
        result[1] = status + "";

        // An id of -1 means no segment at (x, y), so the text is not read.
        if (segId != -1) {
            try {
                String str = new String(data, 8, data.length - 8, "GBK");

                // parse
                String[] road = str.split("\n");
                // Text such as "RoadA\nSection2" gives road name "RoadA" and section "Section2";
                // with fewer than two lines both stay null.
                if (road.length > 1) {
                    String roadName = road[0];
                    String sectionName = road[1];
                    result[2] = roadName;
                    result[3] = sectionName;
                }
                road = null;
            } catch (Exception e) {
            }
        }
        return result;
    }

}
