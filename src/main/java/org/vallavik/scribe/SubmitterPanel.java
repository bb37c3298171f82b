package org.vallavik.scribe;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.vallavik.gui.HtmlLabel;
import org.vallavik.gui.JLimitedTextField;
import org.vallavik.gui.ScrollText;
import org.vallavik.paper2.Submitter;
import org.vallavik.util.VallaVikPrefs;
import org.vallavik.util.LimitedDocument;

/**
 * Panel to get info about who is submitting the paper
 */
public class SubmitterPanel extends JPanel implements ActionListener {
	
	private JLimitedTextField tf_name;
	private JLimitedTextField tf_email;
	private JLimitedTextField tf_phone;
	
	private JLimitedTextField   tf_cod_auth_name; 	// coding Author fields
	private JLimitedTextField   tf_cod_auth_email; 	// coding Author fields
	private JLimitedTextField   tf_cod_auth_phon; 	// coding Author fields
	private JButton btnSaveInfo;
	
	private JCheckBox cb_different_coder;
	private ScrollText authorAddress;
	private ScrollText authorInstitution;
	
	private JComboBox<String> jcbCoderType;
	
	private HtmlLabel lab_auth_adr; 	// address info
	private HtmlLabel lab_name;
	private HtmlLabel lab_author_des;
	private HtmlLabel lab_email;
	private HtmlLabel lab_phone;
	private HtmlLabel	lab_sub_name;
	private HtmlLabel	lab_email1;
	private HtmlLabel	lab_phone1;
	private HtmlLabel	lab_name1;
	private HtmlLabel lblType;
	
	
	public SubmitterPanel(ScribeFrame owner) {
		init();
		initLayout();
	}
	
	void init(){
		tf_name = new JLimitedTextField(new LimitedDocument(50));
		tf_email = new JLimitedTextField(100);
		tf_phone = new JLimitedTextField(50);
		
		tf_cod_auth_name = new JLimitedTextField(50);
		tf_cod_auth_email = new JLimitedTextField(100);
		tf_cod_auth_phon = new JLimitedTextField(50);
		
		authorAddress = new ScrollText(200);
		authorAddress.setEditable(true);
		authorInstitution = new ScrollText(200);
		authorInstitution.setEditable(true);
		
		lab_auth_adr = new HtmlLabel();
		lab_auth_adr.setHtmlColor("Black");
		lab_auth_adr.buildHtmlLabel("Institution and Contact Address");
		lab_name = new HtmlLabel();
		lab_name.buildHtmlLabel("Name");
		
		lab_author_des = new HtmlLabel();
		lab_author_des.setHtmlColor("Black");
		lab_author_des.buildHtmlLabel("Information about the submitting author "+
			"(this person must be present on the paper's author list).");
		lab_email = new HtmlLabel();
		lab_email.buildHtmlLabel("Email");
		lab_phone = new HtmlLabel();
		lab_phone.buildHtmlLabel("Phone");
	
		lab_sub_name = new HtmlLabel();
		lab_sub_name.setHtmlColor("Black");
		lab_sub_name.buildHtmlLabel("Coding Author Institution and Address");
		lab_email1 = new HtmlLabel();
		lab_email1.buildHtmlLabel("Email");
		lab_phone1 = new HtmlLabel();
		lab_phone1.buildHtmlLabel("Phone");
		lab_name1 = new HtmlLabel();
		lab_name1.buildHtmlLabel("Name");
		
		lblType = new HtmlLabel();
		lblType.buildHtmlLabel("Position");
		
		cb_different_coder = new JCheckBox();
		cb_different_coder.setText("Check if you are an author.");
		
		btnSaveInfo = new JButton();
		btnSaveInfo.setText("Save As Defaults");
		btnSaveInfo.addActionListener(this);
		
		jcbCoderType = new JComboBox<String>();
		jcbCoderType.addItem("Professor");
		jcbCoderType.addItem("Post-Doctoral Fellow");
		jcbCoderType.addItem("Research Assistant/Staff");
		jcbCoderType.addItem("Graduate Student");
		jcbCoderType.addItem("Undergraduate Student");
		jcbCoderType.addItem("High School Student");
		
		cb_different_coder.setToolTipText("Only click if you are a listed author on the publication.");
		tf_cod_auth_name.setToolTipText("Please enter the name of the coder.");
		tf_cod_auth_email.setToolTipText("Please enter the coder's email.");
		tf_cod_auth_phon.setToolTipText("Please enter the coder's phone number.");
		authorAddress.setToolTip("Please enter the coder's Institution and address.");
		jcbCoderType.setToolTipText("Please choose the coder's position.");
		btnSaveInfo.setToolTipText("Click this button to save current entries as the default values.");
	}
	
	void initLayout(){
		setLayout(new GridBagLayout());
		GridBagConstraints grid = new GridBagConstraints();
		grid.insets = new Insets(5,5,5,5);
		grid.fill = GridBagConstraints.HORIZONTAL;
		grid.anchor = GridBagConstraints.NORTHWEST;
		grid.weightx = 0; grid.weighty = 0; 
		grid.gridheight = 1; grid.gridwidth = 2;
		grid.gridy = 0;
			add(cb_different_coder,grid);
		grid.gridwidth = 1;
		grid.gridy = 1;
			add(lab_name1,grid);
		grid.gridy = 2;
			add(lab_email1,grid);
		grid.gridy = 3;
			add(lab_phone1,grid);
		grid.gridy = 4;
			add(lblType, grid);
		grid.weightx = 2;
		grid.gridx = 1;
		grid.gridy = 1;
			add(tf_cod_auth_name,grid);
		grid.gridy = 2;
			add(tf_cod_auth_email,grid);
		grid.gridy = 3;
			add(tf_cod_auth_phon,grid);
		grid.gridy = 4;
			add(jcbCoderType,grid);
		grid.gridy = 5;
		grid.fill = GridBagConstraints.NONE;
			add(btnSaveInfo,grid);
			
		grid.gridx = 2;
		grid.gridy = 0;
		grid.gridheight = 1;
		grid.weightx = 2;
		grid.fill = GridBagConstraints.HORIZONTAL;
			add(lab_sub_name,grid);
		
		grid.gridheight = 5;
		grid.gridy = 1;
		grid.weightx = 3;
		grid.weighty = 1;
		grid.fill = GridBagConstraints.BOTH;
			add(authorAddress,grid);
		

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		final Object src = e.getSource();

		if (btnSaveInfo.equals(src)) {
			Preferences prefs = VallaVikPrefs.getVallaVikNode("Scribe");
			if (cb_different_coder.isSelected()) {
				prefs.put("submitter-isAuthor", "true");
			} else {
				prefs.put("submitter-isAuthor", "false");
			}
			prefs.put("submitter-name", tf_cod_auth_name.getText());
			prefs.put("submitter-email", tf_cod_auth_email.getText());
			prefs.put("submitter-phone", tf_cod_auth_phon.getText());
			prefs.put("submitter-type", (String) jcbCoderType.getSelectedItem());
			prefs.put("submitter-address", authorAddress.getText());
		}
	}
	
	public void disable_coding_auth()
	{
		
		tf_cod_auth_email.setEnabled(false);
		tf_cod_auth_name.setEnabled(false);
		tf_cod_auth_phon.setEnabled(false);
		authorAddress.setEnabled(false);
		lab_email.setEnabled(false);
		lab_name.setEnabled(false);
		lab_phone.setEnabled(false);
	}
	
	public void enable_coding_auth()
	{
	
		tf_cod_auth_email.setEnabled(true);
		tf_cod_auth_name.setEnabled(true);
		tf_cod_auth_phon.setEnabled(true);
		authorAddress.setEnabled(true);
		lab_email.setEnabled(true);
		lab_name.setEnabled(true);
		lab_phone.setEnabled(true);
	}
	
	public void setSubmitter(Submitter submiter){
		if (submiter != null) {
			
			tf_name.setText(submiter.Auth_Name);
			tf_email.setText(submiter.Auth_Email);
			tf_phone.setText(submiter.Auth_Phone);
			authorInstitution.setText(submiter.Auth_Address);
			
			cb_different_coder.setSelected(submiter.isAuthor);
			tf_cod_auth_name.setText(submiter.Coder_Name);
			tf_cod_auth_email.setText(submiter.Coder_Email);
			tf_cod_auth_phon.setText(submiter.Coder_Phone);
			authorAddress.setText(submiter.Coder_Address);
			jcbCoderType.setSelectedItem(submiter.coderType);
			
		}else{
			cb_different_coder.setSelected(false);
			tf_cod_auth_name.setText("");
			tf_cod_auth_email.setText("");
			tf_cod_auth_phon.setText("");
			authorAddress.setText("");
			jcbCoderType.setSelectedIndex(0);
		}
		
	}
	
	public Submitter getSubmitter(){
		Submitter submiter = new Submitter();
		
		submiter.isAuthor = cb_different_coder.isSelected();
		submiter.Coder_Name = this.tf_cod_auth_name.getText();
		submiter.Coder_Email = this.tf_cod_auth_email.getText();
		submiter.Coder_Phone = this.tf_cod_auth_phon.getText();
		submiter.Coder_Address = this.authorAddress.getText();
		
		submiter.coderType = (String) this.jcbCoderType.getSelectedItem();
		return submiter ;
	}
	
	
	/**
	 * Updates the fonts used by this panel.
	 * @param f
	 */
	public void setFonts(Font f){
		this.setFont(f);
		this.cb_different_coder.setFont(f);
		this.jcbCoderType.setFont(f);
		lab_auth_adr.setHtmlFont(f);
		lab_name.setHtmlFont(f);
		lab_author_des.setHtmlFont(f);
		lab_email.setHtmlFont(f);
		lab_phone.setHtmlFont(f);
		lab_sub_name.setHtmlFont(f);
		lab_email1.setHtmlFont(f);
		lab_phone1.setHtmlFont(f);
		lab_name1.setHtmlFont(f);
		lblType.setHtmlFont(f);
	}
	
}
