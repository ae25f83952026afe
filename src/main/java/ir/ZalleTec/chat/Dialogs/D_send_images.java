/*
 * Declares an empty class with no fields, constructors or methods.
 */
package ir.ZalleTec.chat.Dialogs;

public class D_send_images {
}
