/*
 * Decodes a gzip-compressed city map package into the static tables on RoadString: a header with
 * the city name, a reference coordinate and the map size, then typed layer chunks for road
 * sections, POI points, line roads and areas. init inflates the package and copies each layer
 * chunk out of the inflated buffer in one pass. A second pass parses the copies in type order,
 * passing POI and line-road layers to PioBata and ParseBata and parsing road sections and areas in
 * this class. Counts that size arrays go through checkCount first, so a count too large for the
 * remaining bytes throws, and init turns that into deleting the cached file and returning false.
 * parseSingleSect fills a separate id table from its own buffer and does not depend on init.
 */
package com.ralvovio.driverbook.view.triffic;

import android.content.Context;

import com.ralvovio.driverbook.custom.Common;
import com.ralvovio.driverbook.custom.CommonString;
import com.ralvovio.driverbook.custom.RoadString;
import com.ralvovio.driverbook.util.TLog;

import java.io.File;
import java.io.UnsupportedEncodingException;

public class AllRoadSects
{
    private static final String TAG = "AllRoadSects";
    /**
     * Compressed package exactly as passed to init; it is only the input to GZIP.inflate.
     */
    private byte[] data;
    /**
     * Per-layer copies indexed by chunk type minus one, each starting with the layer's own 4-byte
     * length field.
     */
    private byte[][] cityData = null;
    public static int segment_off;

    /**
     * Reads the header, copies each layer chunk out of the inflated buffer, then parses the copies
     * in a fixed order. Any exception deletes the city's cached .dat file and returns false.
     */
    public boolean init(byte[] bytes, Context context)
    {
        // The whole reset-and-refill of the shared RoadString tables runs under this lock, so
        // other blocks synchronized on RoadString.allRoadLock cannot run while the tables are half
        // built.
        synchronized (RoadString.allRoadLock)
        {
            try
            {
                data = bytes;
                // The previous city's tables are dropped before inflating so their arrays can be
                // collected; if inflating fails they stay null.
                RoadString.allRoad = null;
                RoadString.allPios = null;
                RoadString.cityData = null;
                RoadString.limitPoint = null;
                System.gc();
                // 城市压缩包
                RoadString.cityData = GZIP.inflate(data);

                System.gc();
                // Six slots are allocated, but the switch below only fills slots 0 to 3, so the
                // others stay null and the second pass skips them.
                cityData = new byte[6][];
                int offset = 0;
                // 城市名称长度
                int cityLen = RoadString.cityData[offset] & 0xFF;
                offset++;
                // 记录城市名称
                try
                {
                    String cityName = new String(RoadString.cityData, offset, cityLen, "GBK");
                    TLog.d("road======城市-======="+cityName);
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                // The name starts at offset 1, so this equals the offset just past the name.
                offset = cityLen + 1;
                // Two 4-byte header fields are stepped over; their values are read but not kept.
                Common.byteToInt(RoadString.cityData, offset);
                offset += 4;
                Common.byteToInt(RoadString.cityData, offset);
                offset += 4;
                try
                {
                    // The coordinates are stored as length-prefixed text; text that is not a
                    // number throws NumberFormatException, which the inner catch does not handle,
                    // so it reaches the outer catch and init returns false.
                    int x_len = RoadString.cityData[offset] & 0xFF;
                    offset++;
                    RoadString.longitude = (Double.parseDouble(new String(RoadString.cityData, offset, x_len, "GBK")));
                    offset += x_len;
                    int y_len = RoadString.cityData[offset] & 0xFF;
                    offset++;
                    RoadString.latitude = (Double.parseDouble(new String(RoadString.cityData, offset, y_len, "GBK")));
                    offset += y_len;
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
                RoadString.sizeX = Common.byteToInt(RoadString.cityData, offset);
                offset += 4;
                RoadString.sizeY = Common.byteToInt(RoadString.cityData, offset);
                offset += 4;
                // 层个数
                int chunkNum = Common.byteToInt(RoadString.cityData, offset);
                offset += 4;
                for (int i = 0; i < chunkNum; i++)
                {
                    if (offset >= RoadString.cityData.length)
                    {
                        break;
                    }
                    // 城市地图层类型
                    int chunkType = RoadString.cityData[offset];
                    offset++;
                    switch (chunkType)
                    {
                        case 1:// 路段
                            // 记录路段总数(数据长度)
                            int bucketLength = checkCount(Common.byteToInt(RoadString.cityData, offset), RoadString.cityData, offset + 4, 1);
                            TLog.d("==========" + "路段总数(数据长度)" + "=========" + bucketLength);
                            // If a chunk type appears twice, the later chunk replaces the earlier
                            // copy.
                            cityData[chunkType - 1] = null;
                            cityData[chunkType - 1] = new byte[bucketLength + 4];
                            for (int j = 0; j < bucketLength + 4; j++)
                            {
                                cityData[chunkType - 1][j] = RoadString.cityData[offset + j];
                            }
                            offset += bucketLength + 4;
                            break;
                        case 2:// 点图层（POI点）
                            int pointLength = checkCount(Common.byteToInt(RoadString.cityData, offset), RoadString.cityData, offset + 4, 1);
                            TLog.d("=========" + "点图层（POI点）集合(数据长度)" + "=========" + pointLength);
                            cityData[chunkType - 1] = null;
                            cityData[chunkType - 1] = new byte[pointLength + 4];
                            for (int j = 0; j < pointLength + 4; j++)
                            {
                                cityData[chunkType - 1][j] = RoadString.cityData[offset + j];
                            }
                            offset += pointLength + 4;
                            break;
                        case 3:// 线图层（道路）
                            int BaseLength = checkCount(Common.byteToInt(RoadString.cityData, offset), RoadString.cityData, offset + 4, 1);
                            TLog.d("=========" + "线图层（道路）集合(数据长度)" + "=========" + BaseLength);
                            cityData[chunkType - 1] = null;
                            cityData[chunkType - 1] = new byte[BaseLength + 4];
                            for (int j = 0; j < BaseLength + 4; j++)
                            {
                                cityData[chunkType - 1][j] = RoadString.cityData[offset + j];
                            }
                            offset += BaseLength + 4;
                            break;
                        case 4:// 面图层（河流、湖泊等）
                            int RegionalLength = checkCount(Common.byteToInt(RoadString.cityData, offset), RoadString.cityData, offset + 4, 1);
                            TLog.d("=========" + "面图层（河流、湖泊等）集合(数据长度)" + "=========" + RegionalLength);
                            cityData[chunkType - 1] = null;
                            cityData[chunkType - 1] = new byte[RegionalLength + 4];
                            for (int j = 0; j < RegionalLength + 4; j++)
                            {
                                cityData[chunkType - 1][j] = RoadString.cityData[offset + j];
                            }
                            offset += RegionalLength + 4;
                            break;
                        default:
                            break;
                    }

                }

                // The inflated buffer is released here; from this point only the per-layer copies
                // are read.
                RoadString.cityData = null;
                // Layers are parsed in a fixed order (road sections, POIs, line roads, areas),
                // whatever order they had in the package.
                for (int j = 0; j < 6; j++)
                {
                    if (cityData[j] == null)
                    {

                        continue;
                    }
                    int index = j + 1;
                    switch (index)
                    {
                        case 1:
                            // Offset 4 skips the length field that was copied along with each
                            // layer.
                            offset = 4;
                            parseRoadSects(cityData[index - 1], offset);
                            cityData[index - 1] = null;
                            System.gc();
                            break;
                        case 2:
                            offset = 4;
                            // A unit of 5 bytes is the smallest possible area entry: one type byte
                            // plus a 4-byte length.
                            int pointAreaCount = checkCount(Common.byteToInt(cityData[index - 1], offset), cityData[index - 1], offset + 4, 5);
                            TLog.d("点图层个数------------" + pointAreaCount);
                            RoadString.pointNum = pointAreaCount;
                            RoadString.pioNum = new int[pointAreaCount];
                            RoadString.allPios = new Pio[pointAreaCount][];
                            PioBata pb = new PioBata();
                            offset += 4;
                            for (int g = 0; g < pointAreaCount; g++)
                            {
                                TLog.d("点图层类型------------" + g);
                                // 跳过点图层类型字节
                                offset++;
                                // Each POI area is a type byte, a 4-byte byte length, then the
                                // body handed to getPio.
                                int pointAreaLength = Common.byteToInt(cityData[index - 1], offset);
                                offset += 4;

                                Pio[] pio = pb.getPio(cityData[index - 1], offset, g);
                                RoadString.allPios[g] = pio;
                                // The offset advances by the declared length, not by however many
                                // bytes getPio reads, so the next area always starts where the
                                // length says.
                                offset += pointAreaLength;
                            }
                            cityData[index - 1] = null;
                            System.gc();
                            break;
                        case 3:
                            offset = 4;
                            // Line-road areas share the 5-byte minimum entry: a type byte plus a
                            // 4-byte length.
                            int areaCount = checkCount(Common.byteToInt(cityData[index - 1], offset), cityData[index - 1], offset + 4, 5);
                            RoadString.lineAreaNum = areaCount;
                            offset += 4;
                            RoadString.allRoad = null;
                            // All per-area road tables are sized by the same checked count, so
                            // index g is valid in each of them inside the loop.
                            RoadString.allRoad = new Road[areaCount];
                            RoadString.roadNum = new int[areaCount];
                            RoadString.lineAreaType = new int[areaCount];
                            RoadString.roadPoint = new int[areaCount][][];
                            RoadString.roadLimitPoint = new int[areaCount][][];
                            ParseBata sp = new ParseBata();
                            for (int g = 0; g < areaCount; g++)
                            {
                                int areaType = cityData[index - 1][offset];
                                RoadString.lineAreaType[g] = areaType;
                                offset++;
                                int areaLength = Common.byteToInt(cityData[index - 1], offset);
                                offset += 4;
                                // ParseBata receives the area index g and the start of the area
                                // body; the area's own length then moves the offset past it.
                                sp.getRoad(cityData[index - 1], offset, g);
                                offset += areaLength;
                            }

                            cityData[index - 1] = null;
                            System.gc();
                            break;
                        case 4:
                            offset = 4;
                            // Area layers (rivers, lakes and similar) follow the same type byte
                            // plus length layout as the other layers.
                            int rivereAreaCount = checkCount(Common.byteToInt(cityData[index - 1], offset), cityData[index - 1], offset + 4, 5);
                            RoadString.rivers = new River[rivereAreaCount][];
                            RoadString.areasType = new int[rivereAreaCount];
                            RoadString.secondAreasType = new int[rivereAreaCount][];
                            offset += 4;
                            for (int g = 0; g < rivereAreaCount; g++)
                            {
                                int areaType = cityData[index - 1][offset];
                                RoadString.areasType[g] = areaType;
                                offset++;
                                int areaLength = Common.byteToInt(cityData[index - 1], offset);
                                offset += 4;
                                // Each area body is parsed into RoadString.rivers[g] and
                                // RoadString.secondAreasType[g], which must be allocated above
                                // before this call.
                                praseRiverSect(cityData[index - 1], offset, g);
                                offset += areaLength;
                            }
                            cityData[index - 1] = null;
                            System.gc();
                            break;
                    }
                }

                // Reaching here means every present layer parsed without throwing.
                return true;
            }
            catch (Exception e)
            {
                // Any exception while decoding, including range failures from checkCount and
                // out-of-bounds reads, lands here.
                TLog.e(TAG + ": invalid city data", e);
                CommonString commonString = (CommonString) context.getApplicationContext();
                // 文件名
                File CityVisitorFile = new File(commonString.path + commonString.visitorCity + ".dat");
                // 如果设置了高速
                if (commonString.isHighwayStatus)
                {
                    CityVisitorFile = new File(commonString.path + commonString.visitorCity + "1" + ".dat");
                }
                if (CityVisitorFile.exists())
                {
                    CityVisitorFile.delete();
                }
                return false;
            }

        }
    }

    /**
     * Reads a table of entries from offset 0: a 4-byte count, then three 4-byte ints per entry (an
     * id and a pair of segment ids). Exceptions from checkCount go to the caller, because no catch
     * wraps this method.
     */
    public void parseSingleSect(byte[] data)
    {

        int offset = 0;
        // 路段个数
        int sectNum = checkCount(Common.byteToInt(data, offset), data, offset + 4, 12);
        offset += 4;

        RoadString.SingleId = new int[sectNum];
        RoadString.SingleSegmentId = new int[sectNum][2];

        for (int g = 0; g < sectNum; g++)
        {
            RoadString.SingleId[g] = Common.byteToInt(data, offset);
            offset += 4;
            RoadString.SingleSegmentId[g][0] = Common.byteToInt(data, offset);
            offset += 4;
            RoadString.SingleSegmentId[g][1] = Common.byteToInt(data, offset);
            offset += 4;

        }
    }

    /**
     * Parses the road-section layer starting at offset, which init sets past the copied length
     * field. Each section is a 4-byte id, three length-prefixed GBK names, a level byte, a 4-byte
     * point count and that many x,y pairs.
     */
    public void parseRoadSects(byte[] data, int offset)
    {
        // The 12-byte unit is the smallest possible section: id 4, three length bytes 3, level 1,
        // point count 4, with empty names and no points.
        int sectNum = checkCount(Common.byteToInt(data, offset), data, offset + 4, 12);
        TLog.e("AllRoadSects","路段数量："+sectNum);
        RoadString.roadSectNum = sectNum;
        offset += 4;
        RoadString.segMentID = new int[sectNum];
        RoadString.roadWithRoadName = new String[sectNum];
        RoadString.beginName = new String[sectNum];
        RoadString.endName = new String[sectNum];
        RoadString.segMentLevel = new int[sectNum];
        RoadString.segmentPoint = new int[sectNum][];
        RoadString.limitPoint = new int[sectNum][4];
        RoadString.segmentNodeNum = new int[sectNum];
        for (int g = 0; g < sectNum; g++)
        {
            // 路段ID
            int segmentID = Common.byteToInt(data, offset);
            // 记录路段ID
            RoadString.segMentID[g] = segmentID;
            offset += 4;

            try
            {
                // 道路名称和路段名称长度
                int roadWithRoadNamelen = data[offset] & 0xFF;
                offset++;
                // 记录道路名称和路段名称
                String roadWithRoadName = new String(data, offset, roadWithRoadNamelen, "GBK");
                RoadString.roadWithRoadName[g] = roadWithRoadName;
                offset += roadWithRoadNamelen;
                // 起点名称长度
                int beginNamelen = data[offset] & 0xFF;
                offset++;
                // 记录起点名称
                String beginName = new String(data, offset, beginNamelen, "GBK");
                RoadString.beginName[g] = beginName;
                offset += beginNamelen;
                // 终点名称长度
                int endNameLen = data[offset] & 0xFF;
                offset++;
                // 记录终点名称
                String endName = new String(data, offset, endNameLen, "GBK");
                RoadString.endName[g] = endName;
                offset += endNameLen;
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            // The level is read as a signed byte, so values from 128 to 255 are stored as
            // negatives.
            int levels = data[offset];
            RoadString.segMentLevel[g] = levels;
            offset++;
            // 路段点个数
            int pointNum = checkCount(Common.byteToInt(data, offset), data, offset + 4, 8);
            RoadString.segmentNodeNum[g] = pointNum;
            // 分配内存记录点坐标
            RoadString.segmentPoint[g] = new int[pointNum * 2];
            RoadString.limitPoint[g] = new int[4];
            offset += 4;
            // 记录最左端的点的x值
            int minX = 0;
            // 记录最底端的点的y值
            int minY = 0;
            // 记录最右端的点的x值
            int maxX = 0;
            // 记录最上端的点的y值
            int maxY = 0;
            // 最左端的点的数据索引
            int minXIndex = 0;
            // 最下端的点的数据索引
            int minYIndex = 0;
            // 最右端的点的数据索引
            int maxXIndex = 0;
            // 最上端的点数据索引
            int maxYIndex = 0;
            for (int i = 0; i < pointNum; i++)
            {
                // 点X坐标
                int pointx = Common.byteToInt(data, offset);
                offset += 4;
                // 点Y坐标
                int pointy = Common.byteToInt(data, offset);
                offset += 4;
                // 记录范围点坐标
                RoadString.segmentPoint[g][i * 2] = pointx;
                RoadString.segmentPoint[g][i * 2 + 1] = pointy;
                // 初始化最左端、最上端、最下端、最右端的坐标
                if (i == 0)
                {
                    minX = pointx;
                    maxX = pointx;
                    minY = pointy;
                    maxY = pointy;
                }
                // 获取最左端、最上端、最下端、最右端的坐标
                if (i != 0)
                {// 最左端
                    // Strict comparisons keep the first point that reaches an extreme. For points
                    // (5,2), (1,7), (1,0), minXIndex stays 1 because the third x of 1 is not
                    // smaller, and minYIndex becomes 2.
                    if (minX > pointx)
                    {
                        minX = pointx;
                        minXIndex = i;
                    }
                    // 最下端
                    if (minY > pointy)
                    {
                        minY = pointy;
                        minYIndex = i;
                    }
                    // 最右端
                    if (maxX < pointx)
                    {
                        maxX = pointx;
                        maxXIndex = i;
                    }
                    // 最上端
                    if (maxY < pointy)
                    {
                        maxY = pointy;
                        maxYIndex = i;
                    }
                }

            }
            // limitPoint keeps point indices, not coordinates, in the order minX, minY, maxX,
            // maxY. A section with zero points gets all zeros.
            RoadString.limitPoint[g][0] = minXIndex;
            RoadString.limitPoint[g][1] = minYIndex;
            RoadString.limitPoint[g][2] = maxXIndex;
            RoadString.limitPoint[g][3] = maxYIndex;
        }

    }

    /**
     * Fills RoadString.rivers[g] and RoadString.secondAreasType[g] for one area. Each entry is a
     * subtype byte, a 4-byte pair count, then that many 4-byte pairs.
     */
    private void praseRiverSect(byte[] data, int offset, int g)
    {
        // A unit of 5 bytes is the smallest entry: the subtype byte plus the 4-byte pair count.
        int sectNum = checkCount(Common.byteToInt(data, offset), data, offset + 4, 5);
        RoadString.secondAreasType[g] = new int[sectNum];
        offset += 4;
        RoadString.rivers[g] = new River[sectNum];
        for (int i = 0; i < sectNum; i++)
        {
            int secondAreaType = data[offset];
            RoadString.secondAreasType[g][i] = secondAreaType;
            offset++;
            River r = new River();
            RoadString.rivers[g][i] = r;
            // Each pair is two 4-byte ints, hence the unit of 8 bytes.
            int infoNum = checkCount(Common.byteToInt(data, offset), data, offset + 4, 8);
            r.info = new int[infoNum][2];
            offset += 4;
            for (int j = 0; j < infoNum; j++)
            {
                r.info[j][0] = Common.byteToInt(data, offset);
                offset += 4;
                r.info[j][1] = Common.byteToInt(data, offset);
                offset += 4;
            }
        }
    }

    /**
     * Accepts count only if count times unitSize bytes fit after offset. Dividing the remaining
     * length instead of multiplying the count avoids int overflow for huge counts. For example, a
     * 100-byte buffer at offset 8 with unit 12 allows 92 / 12 = 7, so 8 throws. Negative counts
     * are always rejected.
     */
    private static int checkCount(int count, byte[] data, int offset, int unitSize)
    {
        if (count < 0 || count > (data.length - offset) / unitSize)
        {
            throw new IllegalArgumentException("count out of range: " + count);
        }
        return count;
    }

}
