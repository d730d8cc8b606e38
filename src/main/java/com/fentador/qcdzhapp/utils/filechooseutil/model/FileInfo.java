/*
 * Holds one media-store file entry for the file picker and carries it across Intents as a
 * Parcelable. Every field but the thumbnail path is fixed at construction; the thumbnail is set
 * afterwards and still travels in the parcel. writeToParcel and the Parcel constructor must handle
 * the same fields in the same order, and CREATOR turns a parcel back into an object.
 */
package com.fentador.qcdzhapp.utils.filechooseutil.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 文件选择器中的一个文件（来自媒体库），选择结果以 "file_data_list" 通过 Intent 返回，因此可 Parcel。
 */
public class FileInfo implements Parcelable {

    /** 在列表中的序号 */
    private final int id;
    /** 媒体库中的 _id */
    private final int mediaId;
    private final String fileName;
    private final String filePath;
    /** 字节数 */
    private final long fileSize;
    /** 修改时间，毫秒 */
    private final long modifiedTime;
    /** 是否图片或视频（有缩略图） */
    private final boolean isMedia;
    /** image、video、mp3、pdf、word、excel、ppt 或原始 MIME 类型 */
    private final String fileType;
    /** 缩略图路径 */
    private String fileThumnbail;

    public FileInfo(int id, int mediaId, String fileName, String filePath, long fileSize, long modifiedTime,
                    boolean isMedia, String fileType) {
        this.id = id;
        this.mediaId = mediaId;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.modifiedTime = modifiedTime;
        this.isMedia = isMedia;
        this.fileType = fileType;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field on
     * one side only shifts every later read.
     */
    protected FileInfo(Parcel in) {
        id = in.readInt();
        mediaId = in.readInt();
        fileName = in.readString();
        filePath = in.readString();
        fileSize = in.readLong();
        modifiedTime = in.readLong();
        isMedia = in.readByte() != 0;
        fileType = in.readString();
        fileThumnbail = in.readString();
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The only mutable field; it is set after construction, so it can still be null when the
     * object is parcelled.
     */
    public void setFileThumnbail(String fileThumnbail) {
        this.fileThumnbail = fileThumnbail;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(mediaId);
        dest.writeString(fileName);
        dest.writeString(filePath);
        dest.writeLong(fileSize);
        dest.writeLong(modifiedTime);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isMedia ? 1 : 0));
        dest.writeString(fileType);
        dest.writeString(fileThumnbail);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileInfo> CREATOR = new Creator<FileInfo>() {
        @Override
        public FileInfo createFromParcel(Parcel in) {
            return new FileInfo(in);
        }

        @Override
        public FileInfo[] newArray(int size) {
            return new FileInfo[size];
        }
    };
}
