/*
 * An output stream decodes each written byte or byte range as text with the platform default
 * charset and appends it to a JTextArea. After each append it moves the caret to the end, so the
 * view follows new output.
 */
package com.telbelia.j2em.app;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;

import javax.swing.JTextArea;

final class TextAreaOutputStream extends FilterOutputStream
{
  private JTextArea textArea;

  public TextAreaOutputStream(JTextArea textArea)
  {
    // The inner buffer only satisfies the superclass constructor; all three write methods are
    // overridden and go to the text area instead.
    super(new ByteArrayOutputStream());
    this.textArea = textArea;
  }

  private void moveCaretToEnd() {
    // Placing the caret after the last character makes the enclosing scroll pane show the newest
    // line.
    this.textArea.setCaretPosition(this.textArea.getText().length());
  }

  @Override
  public final void write(int b)
  {
    write(new byte[] { (byte)b });
  }

  @Override
  public final void write(byte[] bytes)
  {
    String str = new String(bytes);

    this.textArea.append(str);
    moveCaretToEnd();
  }

  @Override
  public final void write(byte[] bytes, int offset, int length)
  {
    String str = new String(bytes, offset, length);

    this.textArea.append(str);
    moveCaretToEnd();
  }
}
