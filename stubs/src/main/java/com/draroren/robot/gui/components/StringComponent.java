/* Stand-in of the Robot host application's API, not the host itself. */
package com.draroren.robot.gui.components;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * An editable text field with a button beside it.
 */
public class StringComponent extends JPanel {

    private final JTextField field = new JTextField(20);
    private final JButton button = new JButton();

    public StringComponent() {
        super(new BorderLayout());
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
    }

    public String getText() {
        return field.getText();
    }

    public void setText(String text) {
        field.setText(text);
    }

    public JButton getButton() {
        return button;
    }
}
