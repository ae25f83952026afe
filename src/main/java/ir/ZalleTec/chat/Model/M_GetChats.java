/*
 * Holds one chat message: the ids and names of its source and destination, the text, a
 * description, a numeric type, sender and read flags, a date-time string, a parent message of this
 * same type and a file size string. The thirteen-argument constructor fills every field, while the
 * empty one leaves objects null and both flags false. The read flag is the one field with a
 * setter, so it can change after the message is built.
 */
package ir.ZalleTec.chat.Model;

public class M_GetChats {

    Integer id;
    Integer sourceId;
    String sourceName;
    Integer destinationId;
    String destinationName;
    String message;
    String description;
    Integer type;
    /**
     * Primitive flags default to false; the constructor takes boxed Booleans, so passing null for
     * either one throws NullPointerException on unboxing.
     */
    boolean isMeSender;
    boolean isRead;
    String dateTime;
    /**
     * A parent of the same type lets a message point at another message, which can in turn point
     * further back.
     */
    M_GetChats parent;
    String fileSize;

    public M_GetChats() {
    }

    public M_GetChats(Integer id, Integer sourceId, String sourceName, Integer destinationId, String destinationName, String message, String description, Integer type, Boolean isMeSender, Boolean isRead, String dateTime, M_GetChats parent, String fileSize) {
        this.id = id;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.destinationId = destinationId;
        this.destinationName = destinationName;
        this.message = message;
        this.description = description;
        this.type = type;
        this.isMeSender = isMeSender;
        this.isRead = isRead;
        this.dateTime = dateTime;
        this.parent = parent;
        this.fileSize = fileSize;
    }

    public Integer getId() {
        return id;
    }

    public Integer getSourceId() {
        return sourceId;
    }

    public String getSourceName() {
        return sourceName;
    }

    public Integer getDestinationId() {
        return destinationId;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public Integer getType() {
        return type;
    }

    public boolean isMeSender() {
        return isMeSender;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public String getDateTime() {
        return dateTime;
    }

    public M_GetChats getParent() {
        return parent;
    }

    public String getFileSize() {
        return fileSize;
    }
}
