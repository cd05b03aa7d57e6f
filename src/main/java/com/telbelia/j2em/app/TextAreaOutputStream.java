package com.telbelia.j2em.app;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;

import javax.swing.JTextArea;

final class TextAreaOutputStream extends FilterOutputStream
{
  private JTextArea textArea;

  public TextAreaOutputStream(JTextArea paramJTextArea)
  {
    super(new ByteArrayOutputStream());
    this.textArea = paramJTextArea;
  }

  private void moveCaretToEnd() {
    this.textArea.setCaretPosition(this.textArea.getText().length());
  }

  @Override
  public final void write(int paramInt)
  {
    write(new byte[] { (byte)paramInt });
  }

  @Override
  public final void write(byte[] paramArrayOfByte)
  {
    String str = new String(paramArrayOfByte);

    this.textArea.append(str);
    moveCaretToEnd();
  }

  @Override
  public final void write(byte[] paramArrayOfByte, int paramOffset, int paramLength)
  {
    String str = new String(paramArrayOfByte, paramOffset, paramLength);

    this.textArea.append(str);
    moveCaretToEnd();
  }
}
