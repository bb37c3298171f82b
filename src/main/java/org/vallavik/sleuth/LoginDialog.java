/*
 * Modal dialog that takes a user name and password and passes them to SleuthIO to log in. Log In,
 * Enter in either field and Cancel all reach actionPerformed. A successful login or Cancel
 * disposes the dialog; a failure shows the error, empties the password and leaves the dialog open
 * for another try.
 */
package org.vallavik.sleuth;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Modal login dialog: sends the name and password to the server through SleuthIO and closes once
 * logged in; a refusal is shown in the dialog and the user may try again or cancel.
 */
public class LoginDialog extends JDialog implements ActionListener {

	private SleuthIO io;
	private JTextField name = new JTextField(20);
	private JPasswordField password = new JPasswordField(20);
	private JLabel message = new JLabel(" ");
	private JButton login = new JButton("Log In");
	private JButton cancel = new JButton("Cancel");

	public LoginDialog(SleuthFrame frame, SleuthIO io, String userName, String pass) {
		super(frame, "Log in to Sleuth", true);
		this.io = io;
		name.setText(userName);
		password.setText(pass);

		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(new JLabel("User name:"));
		fields.add(name);
		fields.add(new JLabel("Password:"));
		fields.add(password);

		JPanel buttons = new JPanel();
		buttons.add(cancel);
		buttons.add(login);
		login.addActionListener(this);
		cancel.addActionListener(this);
		// Enter in a text field fires an action event as well, so pressing it in either field
		// tries to log in just as the button does.
		name.addActionListener(this);
		password.addActionListener(this);

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(fields, BorderLayout.NORTH);
		content.add(message, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		getRootPane().setDefaultButton(login);
		pack();
		setResizable(false);
		frame.setCentered(this);
		// The dialog is modal, so this call does not return until the dialog is disposed.
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == cancel) {
			dispose();
			return;
		}
		message.setText("Logging in...");
		// The name is trimmed but the password is sent as typed; the outcome is read from io only
		// after this call returns.
		io.negociateLogin(name.getText().trim(), new String(password.getPassword()));
		if (io.isLoggedIn()) {
			dispose();
			return;
		}
		String error = io.getLoginError();
		message.setText(error == null ? "Login failed" : error);
		password.setText("");
		// Repacks so that a longer error message fits, because the user cannot resize the dialog.
		pack();
	}
}
