package org.vallavik.gui;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * JLabel whose text is shown as HTML in a set colour, so long texts wrap.
 */
public class HtmlLabel extends JLabel {

    private String htmlColor = "Black";
    private String htmlText = null;

    public void setHtmlColor(String color){
        htmlColor = color;
        // Rebuilds the shown text so the new colour applies to it.
        if(htmlText != null)
            buildHtmlLabel(htmlText);
    }

    public void setHtmlFont(Font f){
        setFont(f);
    }

    public void buildHtmlLabel(String text){
        htmlText = text;
        // The text goes in unescaped, so any markup in it is rendered.
        setText("<html><font color=\"" + htmlColor + "\">" + text + "</font></html>");
    }
}
