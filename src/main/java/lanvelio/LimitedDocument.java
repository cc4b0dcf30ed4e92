package lanvelio;

import javax.swing.JTextArea;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

//Limits the length of the document.
public class LimitedDocument extends PlainDocument {

    private int maxLength, minLength;
    private boolean formatterApplied = false;
    /**
     * Used when the two-argument constructors get no area.
     */
    JTextArea validationArea = new JTextArea();

    public LimitedDocument(int maxLength) {
        this.maxLength = maxLength;

    }

    public LimitedDocument(final int maxLength, final JTextArea validationArea) {
        this.maxLength = maxLength;
        this.validationArea = validationArea;

    }

    /**
     * minLength is set equal to maxLength, not to a separate minimum.
     */
    public LimitedDocument(final int maxLength, boolean formatterApplied, final JTextArea validationArea){

        this.maxLength = maxLength;

        this.validationArea = validationArea;
        this.minLength = maxLength;
        this.formatterApplied =  formatterApplied;
        
    }

    //Inserts the text, cut to the maximum length unless a formatter is applied.
    @Override
    public void insertString(int offset, String str, AttributeSet attr)
            throws BadLocationException {

        // len counts text already in the document, so maxLength - len is the room left; with
        // maxLength 10 and 7 chars present, a 5-char insert is cut to 3.
        int len = getLength();

        // When formatterApplied is true no limit is enforced, so the text can grow past maxLength.
        if (len + str.length() > maxLength && !formatterApplied) {
            str = str.substring(0, maxLength - len);
        }
        super.insertString(offset, str, attr);
    }




}
