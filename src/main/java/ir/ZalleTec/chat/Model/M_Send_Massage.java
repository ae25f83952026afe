/*
 * Carries an outgoing message's type, parent id, destination id, text and file type. It has
 * constructors but no getters, so only same-package code or reflection reads these fields.
 */
package ir.ZalleTec.chat.Model;

public class M_Send_Massage {

    Integer type;
    Integer parentId;
    Integer destinationId;
    String message;
    Integer fileType;

    public M_Send_Massage() {
    }

    public M_Send_Massage(Integer type, Integer parentId, Integer destinationId, String message, Integer fileType) {
        this.type = type;
        this.parentId = parentId;
        this.destinationId = destinationId;
        this.message = message;
        this.fileType = fileType;
    }
}
