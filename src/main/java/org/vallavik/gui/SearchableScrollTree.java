/*
 * Panel with a filter field above a ScrollTree built from parent.builder's subject list, whose
 * cells are drawn by a HighlightTreeCellRenderer. Pressing Enter in the field collapses the
 * previous matches, collects each node whose text contains the term, ignoring case, into the
 * shared nodes list, and expands and scrolls to those paths. The renderer's q field receives the
 * term, and updateUI is called on the renderer after each search.
 */
package org.vallavik.gui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.vallavik.scribe.ScribeFrame;

public class SearchableScrollTree extends JPanel implements KeyListener{

	private static final long serialVersionUID = 1L;
	JLabel searchLbl;
	JTextField searchField;
	ScrollTree sTree;
	HighlightTreeCellRenderer renderer;
	ScribeFrame parent;
	public SearchableScrollTree(ScribeFrame father) {
		
		// parent must be set before init, which reads its builder.
		parent = father;
		
		init();
	}
	public void init() {
		searchLbl = new JLabel();
		searchLbl.setText("Filter: ");
		
		searchField = new JTextField();
		searchField.addKeyListener(this);
		
		
		sTree = new ScrollTree();
		sTree.buildTree(parent.builder.getExternalAssessmentsSubj());
		sTree.setVisibleRowCount(12);
		renderer = new HighlightTreeCellRenderer(sTree.getTree().getCellRenderer());
		sTree.tree.setCellRenderer(renderer);
		
		
		GridBagConstraints grid = new GridBagConstraints();
		setLayout(new GridBagLayout());
		
		grid.gridx = 0;
		grid.gridy = 0;
		add(searchLbl, grid);
		
		grid.gridx = 1;
		grid.weightx = 1;
		grid.fill = GridBagConstraints.HORIZONTAL;
		add(searchField, grid);
		
		grid.gridwidth = 2;
		grid.gridx = 0;
		grid.gridy = 1;
		add(sTree, grid);
		
	}
	public void buildTree(String[] externalAssessmentsSubj) {
		sTree.buildTree(externalAssessmentsSubj);
		
	}
	public String getSelectedPath() {
		return sTree.getSelectedPath();
		
	}
	public void setToolTip(String string) {
		sTree.setToolTip(string);	
	}
	/**
	 * Holds the matching paths from the last search; searchAllNodes only appends, so keyReleased
	 * empties the list first.
	 */
	ArrayList<TreePath> nodes = new ArrayList<TreePath>();
	public void searchAllNodes(String s) {
		DefaultMutableTreeNode node = null;
		// Breadth-first order puts shallower matches earlier in the list.
		Enumeration<TreeNode> enumeration = sTree.getRootNode().breadthFirstEnumeration();
		while (enumeration.hasMoreElements()) {
			node = (DefaultMutableTreeNode) enumeration.nextElement();
			String nodeStr = node.getUserObject().toString();
			if (nodeStr.toLowerCase().contains(s.toLowerCase())) {
				nodes.add(new TreePath(node.getPath()));
			}
			
		}
	}
	@Override
	public void keyTyped(KeyEvent e) {
		
	}
	@Override
	public void keyPressed(KeyEvent e) {
		
	}
	@Override
	public void keyReleased(KeyEvent e) {
		if(e.getKeyCode()== KeyEvent.VK_ENTER) {
			// Collapses the parents of the previous matches, from the last one down to index 1,
			// before the list is cleared.
			for (int i = nodes.size()-1; i > 0; i--) {
				TreePath parent = nodes.get(i).getParentPath();
				sTree.tree.collapsePath(parent);
			}
			nodes.removeAll(nodes);
			// With empty text the list stays empty and renderer.q keeps its previous value.
			if(!searchField.getText().equals("")){
				renderer.q = searchField.getText();
				searchAllNodes(searchField.getText());
			}
			if(nodes!= null && nodes.size() > 0){
				for(int i = nodes.size()-1; i >= 0; i--){
					sTree.scrollPathToVisible(nodes.get(i));
					sTree.makeVisible(nodes.get(i));
				}
			}
			
			// Focus moves from the field to the tree.
			sTree.tree.requestFocusInWindow();
			renderer.updateUI();
		}
	}

}
