/*
 * Builds in-memory lists of media and document entries by querying Android's MediaStore through a
 * ContentResolver, and can also register a single file in the MediaStore files table. Each load
 * method runs one query, turns every row with a non-empty data path into a FileInfo, and appends
 * it to one of four lists that the getters return. The image and video loaders then run a second
 * query against the thumbnail table and match those rows back to entries by media id. All load
 * methods share one instance counter, so the order in which they are called decides each entry's
 * sequence number, and since nothing clears the lists, repeating a load appends the same rows
 * again.
 */
package com.obrilio.zsgs.utils.filechooseutil.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fentador.qcdzhapp.utils.filechooseutil.model.FileInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance gathers results across load calls; the getters return the same list objects the
 * loaders append to, so callers also see anything loaded later.
 */
public class LoadFiles {
    /**
     * These MIME values are passed as selection arguments and also compared with equals when a row
     * is mapped to a short type label, so the query arguments and the label mapping must name the
     * same types.
     */
    private static final String TYPE_WORD = "application/msword";
    private static final String TYPE_EXCEL = "application/vnd.ms-excel";
    private static final String TYPE_PDF = "application/pdf";
    private static final String TYPE_PPT = "application/vnd.ms-powerpoint";
    private static final String TYPE_TXT = "text/plain";
    private static final String TYPE_ZIP = "application/zip";
    private static final String TYPE_RAR = "application/rar";
    /**
     * Receives entries from both loadVideo and loadMp3, so after both run it holds a mix of the
     * two, told apart only by the type label.
     */
    private List<FileInfo> videos = new ArrayList<FileInfo>();
    private List<FileInfo> images = new ArrayList<FileInfo>();
    // word、excel、ppt、pdf 文件
    private List<FileInfo> files = new ArrayList<FileInfo>();
    // 压缩文件和 txt 文件
    private List<FileInfo> otherfiles = new ArrayList<FileInfo>();

    /**
     * Running sequence number given to each FileInfo that any load method creates, bumped only
     * after a row is accepted, so rows with an empty path use no number; e.g. loading 3 images and
     * then 2 files numbers them 0–2 and 3–4.
     */
    private int mId = 0;

    /**
     * Queries external images newest id first and builds one entry per row that has a path, then
     * looks up thumbnail paths for those ids in a second query; the SparseArray keyed by
     * MediaStore id links each thumbnail row back to its entry.
     */
    public void loadImages(ContentResolver contentResolver){

        long date_modified = 0L;
        int _id = 0;
        String _display_name = "";
        String _data = "";
        long _size = 0L;

        SparseArray<FileInfo> thumnailMap = new SparseArray<FileInfo>();
        String[] imageThumbnailColumns = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.SIZE,
                MediaStore.Images.ImageColumns.DATE_MODIFIED,
        };
        StringBuilder imageIds = new StringBuilder();
        imageIds.append(MediaStore.Images.Thumbnails.IMAGE_ID);
        imageIds.append(" in ( ");

        // The selection keeps rows whose bucket is Camera or anything other than audio; in SQL a
        // NULL bucket fails both tests, so such rows are left out.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageThumbnailColumns,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " = 'Camera' "
                        + "or " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " <> 'audio'",
                null,
                MediaStore.Images.Media._ID + " desc");
        if (cursor.moveToFirst()){
            do {
                // Column indices are looked up through the Files column names, which are the same
                // column names as the image constants in the projection, so the lookups find them.
                _id = cursor.getInt(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                _data = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                _display_name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
                _size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                date_modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                if (!TextUtils.isEmpty(_data)){
                    if (TextUtils.isEmpty(_display_name)){
                        // Falls back to the last path segment as the name: for /x/y/a.jpg,
                        // lastIndexOf finds the final slash and +1 starts just after it, giving
                        // a.jpg; a path with no slash gives -1 + 1 = 0, so the whole string is
                        // used.
                        _display_name = _data.substring(_data.lastIndexOf("/") + 1);
                    }
                    // DATE_MODIFIED is stored in seconds, so multiplying by 1000 gives
                    // milliseconds, e.g. 5 becomes 5000.
                    FileInfo info = new FileInfo(mId, _id, _display_name, _data, _size, date_modified * 1000, true, "image");
                    mId++;
                    images.add(info);
                    // Each accepted id goes into both the map and the IN clause, so thumbnail rows
                    // can only come back for entries that exist.
                    thumnailMap.put(_id, info);
                    imageIds.append(_id);
                    imageIds.append(",");
                }

            }while (cursor.moveToNext());
        }
        cursor.close();

        // Drops the trailing comma left by the loop: ids 7 and 3 give "... in ( 7,3," which
        // becomes "... in ( 7,3" and, after the next line, "... in ( 7,3 ) ".
        imageIds.deleteCharAt(imageIds.length()-1);
        imageIds.append(" ) ");
        // 查询缩略图
        String[] columns = new String[]{
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID
        };
        // The second query fetches thumbnail paths only for the collected image ids, using the
        // built IN clause as the selection with no arguments.
        Cursor cursor2 = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                columns,
                imageIds.toString(),
                null, null);
        if (cursor2.moveToFirst()){
            do {
                int _imageId = cursor2.getInt(cursor2.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                String path = cursor2.getString(cursor2.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                FileInfo info = thumnailMap.get(_imageId);
                // Only entries with a positive size take the thumbnail path, and thumbnail rows
                // whose id is not in the map are skipped; if several rows share one id, the last
                // one read wins.
                if (info != null && info.getFileSize() > 0){
                    info.setFileThumnbail(path);
                }
            }while (cursor2.moveToNext());
        }
        cursor2.close();

    }

    /**
     * Reads every external audio row with a null projection, so all columns come back, and
     * getColumnIndexOrThrow raises IllegalArgumentException if a named column is absent. Accepted
     * rows are labelled mp3, pass false where images and videos pass true, and get no thumbnail
     * lookup.
     */
    public void loadMp3(ContentResolver contentResolver){
        // 查询音频

        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Audio.Media._ID + " desc");
        if (cursor.moveToFirst()){
            do {
                int _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                String _display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                String album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
                String _data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                long date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                int duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                long _size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                if (!TextUtils.isEmpty(_data)){
                    if (TextUtils.isEmpty(_display_name)){
                        _display_name = _data.substring(_data.lastIndexOf("/") + 1);
                    }
                    FileInfo info = new FileInfo(mId, _id, _display_name, _data, _size, date_modified * 1000, false, "mp3");
                    mId++;
                    videos.add(info);
                }

            }while (cursor.moveToNext());

        }
        cursor.close();


    }

    /**
     * Follows the same two-step flow as loadImages over the video tables: one entry per video row
     * with a path, then a thumbnail query keyed by video id. Unlike images, the main query has no
     * selection and returns all columns, and a matched thumbnail is attached whatever the entry's
     * size.
     */
    public void loadVideo(ContentResolver contentResolver){
        // 查询视频
        long date_modified = 0L;
        int _id = 0;
        String _display_name = "";
        String album = "";
        String _data = "";
        long _size = 0L;
        SparseArray<FileInfo> thumnailMap = new SparseArray<FileInfo>();
        StringBuilder videoIds = new StringBuilder();
        videoIds.append(MediaStore.Video.Thumbnails.VIDEO_ID);
        videoIds.append(" in ( ");

        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                MediaStore.Video.Media._ID + " desc");
        cursor.moveToFirst();

        if (cursor.moveToFirst()){
            do {
                _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
                _display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME));
                album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));
                _data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                _size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED));
                if (!TextUtils.isEmpty(_data)){
                    if (TextUtils.isEmpty(_display_name)){
                        _display_name = _data.substring(_data.lastIndexOf("/") + 1);
                    }
                    FileInfo info = new FileInfo(mId, _id, _display_name, _data, _size, date_modified * 1000, true, "video");
                    mId++;
                    videos.add(info);
                    thumnailMap.put(_id, info);
                    videoIds.append(_id);
                    videoIds.append(",");
                }

            }while (cursor.moveToNext());

        }
        cursor.close();
        // Removes the trailing comma before closing the IN list, just as loadImages does.
        videoIds.deleteCharAt(videoIds.length() - 1);
        videoIds.append(" ) ");


        String[] columns = new String[] {
                MediaStore.Video.Thumbnails.DATA,
                MediaStore.Video.Thumbnails.VIDEO_ID
        };
        Cursor cursor2 = contentResolver.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                columns,
                videoIds.toString(),
                null,
                null);
        if (cursor2.moveToFirst()){
            do {
                int _videoId = cursor2.getInt(cursor2.getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID));
                String path = cursor2.getString(cursor2.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                FileInfo info = thumnailMap.get(_videoId);
                // Each thumbnail row whose video id is in the map overwrites that entry's
                // thumbnail, so when several thumbnails share one id the last row read is kept.
                if (info != null){
                    info.setFileThumnbail(path);
                }

            }while (cursor2.moveToNext());
        }
        cursor2.close();


    }

    /**
     * 将单个文件插入数据库
     */
    public static void insertFile(ContentResolver contentResolver, File file){
        // Registers the file only when no Files row already has the same absolute path, so calling
        // this twice for one file inserts it once.
        if (!isExist(contentResolver, file.getAbsolutePath())){
            ContentValues values = new ContentValues();
            values.put(MediaStore.Files.FileColumns.DISPLAY_NAME,file.getName());
            values.put(MediaStore.Files.FileColumns.DATA,file.getAbsolutePath());
            // lastModified is in milliseconds while the column holds seconds, so it is divided by
            // 1000; e.g. 5500 ms is stored as 5 and read back by the loaders as 5000, losing the
            // remainder.
            values.put(MediaStore.Files.FileColumns.DATE_MODIFIED, file.lastModified() / 1000);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // The size column is filled from available() on a new stream; if opening or
                // reading throws, SIZE is left out of the values but the insert below still runs.
                values.put(MediaStore.Files.FileColumns.SIZE,fis.available());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the stream whether or not available() succeeded.
                if (fis != null){
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Inserts into the same external Files URI that isExist, loadFile and loadOtherFile
            // query.
            contentResolver.insert(MediaStore.Files.getContentUri("external"), values);
        }
    }

    /**
     * Queries the external Files table for Office and PDF MIME types, newest id first, and maps
     * each accepted row to a short label: word, excel, pdf or ppt.
     */
    public void loadFile(ContentResolver contentResolver){
          // 查询文件
        long date_modified = 0L;
        String mime_type = "";
        int _id = 0;
        String _display_name = "";
        String _data = "";
        long _size = 0L;
        // The selection has eleven "= ?" placeholders joined by or, bound in order to the eleven
        // selection arguments; adding a type means adding both a placeholder and an argument so
        // the two counts stay equal.
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.MIME_TYPE
                },
                MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? ",
                new String[]{
                        TYPE_PDF,
                        TYPE_WORD,
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                        "application/vnd.openxmlformats-officedocument.wordprocessingml.template",
                        TYPE_EXCEL,
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                        "application/vnd.openxmlformats-officedocument.spreadsheetml.template",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                        "application/vnd.openxmlformats-officedocument.presentationml.template",
                        "application/vnd.openxmlformats-officedocument.presentationml.slideshow",
                        TYPE_PPT
                },
                MediaStore.Files.FileColumns._ID + " desc");
        cursor.moveToFirst();

        if (cursor.moveToFirst()){
            do {
                _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                _display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                _data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                _size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                if (!TextUtils.isEmpty(_data)){
                    if (TextUtils.isEmpty(_display_name)){
                        _display_name = _data.substring(_data.lastIndexOf("/") + 1);
                    }
                    // The label starts as the raw MIME string and is replaced only when a branch
                    // matches; e.g. the docx type becomes word and the ms-powerpoint type becomes
                    // ppt.
                    String fileType = mime_type;
                    if (TYPE_WORD.equals(mime_type)
                            || "application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(mime_type)
                            || "application/vnd.openxmlformats-officedocument.wordprocessingml.template".equals(mime_type)){
                        fileType = "word";
                    } else if (TYPE_EXCEL.equals(mime_type)
                            ||"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet".equals(mime_type)
                            ||"application/vnd.openxmlformats-officedocument.spreadsheetml.template".equals(mime_type)){
                        fileType = "excel";
                    } else if (TYPE_PDF.equals(mime_type)){
                        fileType = "pdf";
                    } else if (TYPE_PPT.equals(mime_type)
                            ||"application/vnd.openxmlformats-officedocument.presentationml.presentation".equals(mime_type)
                            ||"application/vnd.openxmlformats-officedocument.presentationml.template".equals(mime_type)
                            ||"application/vnd.openxmlformats-officedocument.presentationml.slideshow".equals(mime_type)){
                        fileType = "ppt";
                    }
                    // Document entries pass false for the flag that images and videos set to true,
                    // and carry the label chosen above.
                    FileInfo info = new FileInfo(mId, _id, _display_name, _data, _size, date_modified * 1000,false, fileType);
                    mId++;
                    files.add(info);
                }

            }while (cursor.moveToNext());

        }
        cursor.close();

    }


    /**
     * Same flow as loadFile, but for zip, rar and plain text, collected into otherfiles; its three
     * placeholders pair with three arguments.
     */
    public void loadOtherFile(ContentResolver contentResolver){
        // 查询其它文件
        long date_modified = 0L;
        String mime_type = "";
        int _id = 0;
        String _display_name = "";
        String _data = "";
        long _size = 0L;
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.MIME_TYPE
                },
                MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? "
                        + "or " + MediaStore.Files.FileColumns.MIME_TYPE + "= ? ",
                new String[]{
                        TYPE_ZIP,
                        TYPE_RAR,
                        TYPE_TXT
                },
                MediaStore.Files.FileColumns._ID + " desc");
        cursor.moveToFirst();

        if (cursor.moveToFirst()){
            do {
                _id = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                _display_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                _data = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                mime_type = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE));
                _size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE));
                date_modified = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_MODIFIED));
                if (!TextUtils.isEmpty(_data)){
                    if (TextUtils.isEmpty(_display_name)){
                        _display_name = _data.substring(_data.lastIndexOf("/") + 1);
                    }
                    String fileType = mime_type;
                    if (TYPE_ZIP.equals(mime_type)
                            ||TYPE_RAR.equals(mime_type)){
                        // Zip and rar share the single label rar, so the label alone cannot tell
                        // the two archive formats apart.
                        fileType = "rar";
                    } else if (TYPE_TXT.equals(mime_type)){
                        fileType = "txt";
                    }
                    FileInfo info = new FileInfo(mId, _id, _display_name, _data, _size, date_modified * 1000,false, fileType);
                    mId++;
                    otherfiles.add(info);
                }

            }while (cursor.moveToNext());

        }
        cursor.close();

    }
    /**
     * 判断数据库是否存在该文件
     */
    private static boolean isExist(ContentResolver contentResolver, String filePath){
        // Counts the rows whose DATA equals the given path; the wider projection is never read,
        // since only the number of rows matters.
        boolean isExist = false;
        int count = 0;
        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                new String[]{
                        MediaStore.Files.FileColumns._ID,
                        MediaStore.Files.FileColumns.DISPLAY_NAME,
                        MediaStore.Files.FileColumns.DATA,
                        MediaStore.Files.FileColumns.SIZE,
                        MediaStore.Files.FileColumns.DATE_MODIFIED,
                        MediaStore.Files.FileColumns.MIME_TYPE
                },
                MediaStore.Files.FileColumns.DATA + "= ? ",
                new String[]{
                        filePath
                },
                MediaStore.Files.FileColumns._ID + " desc");
        cursor.moveToFirst();
        if (cursor.moveToFirst()){
            do {
                count++;
            }while (cursor.moveToNext());
        }
        cursor.close();
        // One or more matching rows means the file is already indexed: a count of 0 gives false,
        // while 1 or 2 (duplicate rows for one path) both give true.
        if (count == 0){
            isExist = false;
        } else {
            isExist = true;
        }
        return isExist;
    }

    /**
     * Returns the live list, not a copy, so later load calls and any changes a caller makes both
     * show through.
     */
    public List<FileInfo> getVideos() {
        return videos;
    }


    /**
     * Live list filled only by loadImages.
     */
    public List<FileInfo> getImages() {
        return images;
    }


    /**
     * Live list filled only by loadFile.
     */
    public List<FileInfo> getFiles() {
        return files;
    }


    /**
     * Live list filled only by loadOtherFile.
     */
    public List<FileInfo> getOtherfiles() {
        return otherfiles;
    }


}
