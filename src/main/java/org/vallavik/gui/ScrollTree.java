/*
 * Wraps a JTree in a scroll pane that shows scroll bars only when needed, and forwards most calls
 * to that tree. It also turns node paths into dot-joined label strings such as "A.B" and back
 * again. It can capture and reapply expansion state, either as row offsets or as path strings. It
 * builds trees from comma-separated lists of dot paths, or from a fixed set of category arrays.
 * Every path and build method assumes the model's nodes are DefaultMutableTreeNode instances.
 */
package org.vallavik.gui;

import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Basic JTree component wrapped with convenience methods.
 */
public class ScrollTree extends javax.swing.JScrollPane {

    /**
     * The tree shown in the viewport; every forwarding method below acts on whatever instance this
     * field holds.
     */
    JTree tree;

    /**
     * Constructs scroll tree with a new JTree object.
     */
    public ScrollTree(){
        // Passing null makes the other constructor create a default JTree.
        this(null);
    }

    /**
     * Sets the tree's tool tip.
     *
     * @param t String for tool tip.
     */
    public void setToolTip(String t){
        this.tree.setToolTipText(t);
    }

    /**
     * Constructs a scroll tree using the given JTree object.
     * @param jtree JTree object to be used.
     */
    public ScrollTree(JTree jtree){
        setVerticalScrollBarPolicy(this.VERTICAL_SCROLLBAR_AS_NEEDED);
        setHorizontalScrollBarPolicy(this.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        if(jtree == null){
            tree = new JTree();
        }else{
            tree = jtree;
        }
        // Adding the tree to the viewport makes it the scrolled view, so it scrolls as one
        // component.
        this.getViewport().add(tree);

    }

    /**
     * Sets if the tree is enabled.
     *
     * @param b True to enable, false to disable.
     */
    @Override
    public void setEnabled(boolean b){
        // Only the inner tree is switched on or off; the scroll pane's own enabled state is left
        // as it is.
        tree.setEnabled(b);
    }

    /**
     * Makes the given treenode visible
     *
     * @param node Tree node to use.
     */
    public void makeVisible(DefaultMutableTreeNode node) {
        // The node's path runs from the root down to the node; makeVisible expands every ancestor
        // on that path.
        TreeNode[] getPath = node.getPath();
        TreePath path = new TreePath(getPath);
        tree.makeVisible(path);
    }

    /**
     * Gets if the given tree node is visible.
     *
     * @param node Tree node to use.
     * @return True if the node is visible, false otherwise.
     */
    public boolean isVisible(DefaultMutableTreeNode node) {
        // True only when every ancestor on the path is expanded, so that the node has a displayed
        // row.
        TreePath path = new TreePath(node.getPath());
        return tree.isVisible(path);
    }

    /**
     * Gets the root node.
     *
     * @return Tree node object.
     */
    public DefaultMutableTreeNode getRootNode() {
        // The cast requires the model root to be a DefaultMutableTreeNode, or a ClassCastException
        // is thrown.
        return (DefaultMutableTreeNode)tree.getModel().getRoot();
    }

    /**
     * Sets the root node of the tree.
     *
     * @param node Node to use as the root.
     */
    public void setRootNode(DefaultMutableTreeNode node) {
        // The given node becomes the root of a fresh model that replaces the current one; any
        // exception from setModel is printed and not rethrown.
        DefaultTreeModel model = new DefaultTreeModel(node);
        try {
            tree.setModel(model);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setRootVisible(boolean b){
        tree.setRootVisible(b);
    }

    public void setModel(TreeModel model){
        tree.setModel(model);
    }

    public void setCellRenderer(DefaultTreeCellRenderer renderer){
        tree.setCellRenderer(renderer);
    }

    public void setLargeModel(boolean b){
        tree.setLargeModel(b);
    }

    public void setVisibleRowCount(int rows){
        tree.setVisibleRowCount(rows);
    }

    public void setShowsRootHandles(boolean b){
        tree.setShowsRootHandles(b);
    }

    public Object getLastSelectedPathComponent(){
        return tree.getLastSelectedPathComponent();
    }

    public void setSelectionPath(TreePath path){
        tree.setSelectionPath(path);
    }

    public void scrollToNode(TreeNode node){
        // The node must be a DefaultMutableTreeNode. getRowForPath gives -1 when some ancestor is
        // collapsed, because the node then has no displayed row.
        int row = tree.getRowForPath(new TreePath(((DefaultMutableTreeNode)node).getPath()));
        tree.scrollRowToVisible(row);
    }

    public int getRowForLocation(int x, int y){
        return tree.getRowForLocation(x, y);
    }

    public int getChildCount(Object o){
        return this.tree.getModel().getChildCount(o);
    }

    public Object getChildAt(Object node, int index){
        return this.tree.getModel().getChild(node, index);
    }

    public Vector<String> getVisiblePaths(){
        return getVisiblePaths_depth();
    }

    private Vector<String> getVisiblePaths_depth(){
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)(tree.getModel().getRoot());
        // The trail starts empty and each level prepends ".", so every entry begins with a dot,
        // such as ".A.B"; the loop strips that first character to leave "A.B".
        Vector<String> paths = getVisiblePaths(root, "");
        for(int i=0; i < paths.size(); i++){
            String s = paths.get(i);
            s = s.substring(1);
            paths.set(i, s);
        }
        
        return paths;
    }

    private Vector<String> getVisiblePaths(DefaultMutableTreeNode node, String trail){
        Vector<String> list = new Vector<String>();
        TreePath path = new TreePath(node.getPath());
        // A node that is not visible, together with its whole subtree, adds nothing to the list.
        if(!tree.isVisible(path)){
            return list;
        }
        // The root gets no entry, so paths begin at the first level below it.
        if(!node.isRoot()){
            trail = trail + "." + node;
            list.add(trail);
        }

        int count;
        // A collapsed node's children are not visible, so the walk does not descend into them.
        if(tree.isCollapsed(path)){
            count=0;
        }else{
            count = node.getChildCount();
        }
        for(int i=0; i < count; i++){
            DefaultMutableTreeNode c = (DefaultMutableTreeNode)node.getChildAt(i);
            Vector<String> kids = getVisiblePaths(c, trail);
            list.addAll(kids);
        }
        return list;
    }

    /**
     * The root component is skipped and the rest are joined with "." using each node's toString;
     * for example root/A/B gives "A.B". A null array returns null, and a path holding only the
     * root gives "".
     */
    public String[] toString(TreePath[] paths){
        if(paths == null){
            return null;
        }
        String[] strings = new String[paths.length];
        for(int i=0; i < paths.length; i++){
            TreePath path = paths[i];
            strings[i] = "";
            for(int j=1; j < path.getPathCount(); j++){
                if(j > 1)
                    strings[i] += ".";
                strings[i] += path.getPathComponent(j);
            }
        }
        return strings;
    }

    /**
     * The reverse of toString: the split pattern escapes the dot because split takes a regex. At
     * each level the first child whose user object equals the segment is chosen. When no child
     * matches, a message is printed and the search stays on the same node, so later segments are
     * looked for one level higher.
     */
    public TreePath[] toPaths(String[] strings){
        if(strings == null){
            return null;
        }
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
        TreePath[] paths = new TreePath[strings.length];
        for(int i=0; i < strings.length; i++){
            DefaultMutableTreeNode current = root;
            String[] split = strings[i].split("\\.");
            for(int j=0; j < split.length; j++){
                int childCount = current.getChildCount();
                for(int k=0; k < childCount; k++){
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode)current.getChildAt(k);
                    // The segment is compared with the user object itself, not with toString, so
                    // only String user objects can match.
                    if(split[j].equals(child.getUserObject())){
                        current = child;
                        break;
                    }
                    else if(k == childCount-1){
                        System.err.println("ScrollTree.toPaths(String[]) might not have worked");
                    }
                }
            }
            // The result is the path to the deepest node that matched.
            paths[i] = new TreePath(current.getPath());
        }
        return paths;
    }

    public String[] getExpanded(){
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)(tree.getModel().getRoot());
        TreePath rootPath = new TreePath(root.getPath());
        // JTree returns null when the root path is not currently expanded, so that case gives an
        // empty array.
        Enumeration<TreePath> expanded = tree.getExpandedDescendants(rootPath);
        if(expanded == null){
            return new String[0];
        }
        
        Vector<TreePath> list = new Vector<TreePath>();
        while(expanded.hasMoreElements()){
            TreePath path = expanded.nextElement();
            // JTree remembers the expanded state of paths under a collapsed ancestor; those paths
            // are skipped so that only expansion the user can see is reported.
            if(!tree.isVisible(path)){
                continue;
            }
            if(path.getPathCount() == 1){
                continue; //this was the root path and it is expanded by definition
            }
            list.add(path);
        }
        String[] strings = new String[list.size()];
        for(int i=0; i < strings.length; i++){
            String s = "";
            TreePath path = list.get(i);
            // Uses the same joining as toString: skip the root, then put "." between labels.
            for(int j=1; j < path.getPathCount(); j++){
                if(j > 1){
                    s += ".";
                }
                s += path.getPathComponent(j);
            }
            strings[i] = s;
        }
        return strings;
    }

    public void expandRow(int i){
        tree.expandRow(i);
    }

   /**
    * Returns true if <code>path1</code> descends from <code>path2</code>,
    * otherwise false.
    */
    private static boolean isDescendant(TreePath path1, TreePath path2){
        // Trims path1 up to path2's length, then compares the two. For example [r,a,b] against
        // [r,a] trims once to [r,a], which is equal, so the result is true. Paths of equal length
        // return false, so a path never counts as its own descendant.
        int count1 = path1.getPathCount();
        int count2 = path2.getPathCount();
        if (count1 <= count2) {
            return false;
        }
        while (count1 != count2) {
            path1 = path1.getParentPath();
            count1--;
        }
        return path1.equals(path2);
    }

    /**
     * Returns the offsets, relative to the given row, of the expanded rows
     * in the subtree starting at that row, as a comma separated list.
     */
    private String getExpansionState(int row) {
        TreePath rowPath = tree.getPathForRow(row);
        StringBuffer buf = new StringBuffer();
        int rowCount = tree.getRowCount();
        // Rows run in display order, so the first row after the start row that is not a descendant
        // ends the subtree, and the scan stops there.
        for (int i=row; i<rowCount; i++) {
            TreePath path = tree.getPathForRow(i);
            if (i != row && !isDescendant(path, rowPath)) {
                break;
            } else if (tree.isExpanded(path)) {
                // Offsets are relative to the start row. If row 3 and its child at row 5 are
                // expanded, the result is ",0,2"; the leading comma yields no token when parsed.
                buf.append(",");
                buf.append(i-row);
            }
        }
        return buf.toString();
    }

    private void restoreExpansionState(int row, String expansionState) {
        StringTokenizer stok = new StringTokenizer(expansionState, ",");
        while (stok.hasMoreTokens()) {
            // Offsets were recorded with the subtree fully laid out. Expanding in increasing order
            // makes each target row appear before it is needed: expanding offset 0 exposes the
            // child that offset 2 names.
            int token = row + Integer.parseInt(stok.nextToken());
            tree.expandRow(token);
        }
    }

    public String[] getExpansionState(){
        // One entry per displayed row, each covering that row's subtree, so the entries for nested
        // rows overlap.
        String[] rows = new String[tree.getRowCount()];
        for(int i=0; i < rows.length; i++){
            rows[i] = this.getExpansionState(i);
        }
        return rows;
    }

    public void restoreExpansionState(String[] expansionState){
        // Entry i is applied relative to row i as the rows stand at that moment, after earlier
        // entries have already expanded rows above it.
        for(int i=0; i < expansionState.length; i++){
            this.restoreExpansionState(i, expansionState[i]);
        }
    }

    @Override
    public void addMouseListener(MouseListener m){
        // Listeners go on the inner tree, so event coordinates are tree coordinates and can be
        // passed to getRowForLocation.
        tree.addMouseListener(m);
    }

    public void addTreeExpansionListener(TreeExpansionListener t){
        tree.addTreeExpansionListener(t);
    }

    public void buildTree(String[] stringTree){
        this.buildTree(stringTree, false);
    }

    /**
     * Creates the Renvarel tree.
     *
     */
    public void buildRenvarelTree(String[] stringTree){
        this.buildTree(stringTree, true);
    }

    private void buildTree(String[] stringTree, boolean renvarel){
        // Each input string is a comma-separated list of dot paths. For example {"A.B, A.C"} gives
        // root→A→{B, C}. In the renvarel mode the "*" and "Gray Matter" segments are skipped, and
        // top-level leaves are removed at the end.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");

        Vector<String> sum = new Vector<String>();
        // A null array gives a tree holding only the hidden root.
        for(int i=0; stringTree != null && i<stringTree.length;i++){
            StringTokenizer st = new StringTokenizer(stringTree[i], ",");
            while(st.hasMoreTokens()){
                String s = st.nextToken();
                // Only leading and trailing spaces are stripped; other whitespace stays in the
                // label.
                while(s.startsWith(" ")){
                    s = s.substring(1, s.length());
                }
                while(s.endsWith(" ")){
                    s = s.substring(0, s.length()-1);
                }
                sum.addElement(s);
            }
        }

        for(int i=0; i<sum.size(); i++){
            String path = (String)sum.elementAt(i);
            // StringTokenizer drops empty segments, so "A..B" gives the two steps A and B.
            StringTokenizer st = new StringTokenizer(path, ".");
            int count = st.countTokens();
            DefaultMutableTreeNode current = root;
            for(int j=0; j<count; j++){
                String step = st.nextToken();
                // A skipped segment does not move down a level, so the next segment lands at the
                // current level: "Gray Matter.Lobe.X" puts Lobe directly under the root.
                if(renvarel){
                    if("*".equals(step) || "Gray Matter".equals(step)){
                        continue;
                    }
                }

                boolean found = false;
                int children = current.getChildCount();
                // An existing child with the same label is reused, so shared prefixes merge and
                // children keep the order in which they were first seen.
                for(int k=0; k<children; k++){
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode)current.getChildAt(k);
                    // The cast holds because every node built here carries a String.
                    String userObj = (String)child.getUserObject();
                    if(userObj.equals(step)){
                        current = child;
                        found = true;
                        break;
                    }
                }
                if(!found){
                    DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(step);
                    current.add(newChild);
                    current = newChild;
                }
            }
        }

        DefaultMutableTreeNode current = root;
        //and at last remove all of the single renvarel nodes that should have been
        //"*" -- in other words, for each top node, remove it if it has no children
        for(int i=0; renvarel && i < root.getChildCount(); ){
            current = (DefaultMutableTreeNode)root.getChildAt(i);
            if(current.isLeaf()){
                root.remove(current);
            }else{
                i++;
            }
        }

        // The root is hidden, so the first-level nodes appear as the top entries.
        this.setRootNode(root);
        this.setRootVisible(false);
    }

    public String getSelectedPath(){
        // Returns null when nothing is selected. Otherwise the user objects below the root are
        // joined with ".", and a selected root gives "".
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)this.getLastSelectedPathComponent();
        if(node == null){
            return null;
        }
        TreeNode[] path = node.getPath();
        String[] parts = new String[path.length-1];
        for(int i=1; i<path.length; i++){
            DefaultMutableTreeNode tmp = (DefaultMutableTreeNode)path[i];
            parts[i-1] = (String)tmp.getUserObject();
        }
        String selected = "";
        for(int i=0;  i<parts.length; i++){
            if(i>0){
                selected += ".";
            }
            selected += parts[i];
        }
        return selected;
    }

    public void buildEffectTree(String[] minorEffectAction, String[] minorEffectCognition, String[] minorEffectEmotion,
            String[] minorEffectInteroception,
            String[] minorEffectPerception, String[] executionSubList, String[] languageSubList,
            String[] memorySubList, String[] visionSubList, String[] somesthesisSubList,
            String[] pharmacologic, String[] happinessSubList){
        ///////////// COGNITION ///////////////////////
        DefaultMutableTreeNode[] Cogn = new DefaultMutableTreeNode[minorEffectCognition.length];
        // Builds a fixed "Behavioral Domain" tree with six branches in this order: Cognition,
        // Emotion, Perception, Interoception, Action, Pharmacology. minorEffectCognition needs at
        // least three entries, because index 1 receives languageSubList and index 2 receives
        // memorySubList.
        for(int i=0;i<minorEffectCognition.length;i++){
            Cogn[i] = new DefaultMutableTreeNode(minorEffectCognition[i]);
        }
        for(int i=0;i<languageSubList.length;i++){
            Cogn[1].add(new DefaultMutableTreeNode(languageSubList[i]));
        }
        for(int i=0;i<memorySubList.length;i++){
            Cogn[2].add(new DefaultMutableTreeNode(memorySubList[i]));
        }
        DefaultMutableTreeNode congn_node   = new DefaultMutableTreeNode("Cognition");
        for(int i=0;i<minorEffectCognition.length;i++){
            congn_node.add(Cogn[i]);
        }

        ////////////// EMOTION ///////////////////////
        DefaultMutableTreeNode[] emotion = new DefaultMutableTreeNode[minorEffectEmotion.length];
        for(int i=0;i<minorEffectEmotion.length;i++){
            emotion[i] = new DefaultMutableTreeNode(minorEffectEmotion[i]);
        }
        int happyIdx = 0;
        // The happiness items go under the last entry equal to "Happiness", or under index 0 when
        // there is none.
        for(int i=0; i < minorEffectEmotion.length; i++){
            if (minorEffectEmotion[i].equals("Happiness")){
                happyIdx = i;
            }
        }
        for(int i=0;i<happinessSubList.length;i++){
            emotion[happyIdx].add(new DefaultMutableTreeNode(happinessSubList[i]));
        }
        DefaultMutableTreeNode motion_node  = new DefaultMutableTreeNode("Emotion");
        for(int i=0;i<minorEffectEmotion.length;i++){
            motion_node.add(emotion[i]);
        }
        ////////////// PERCEPTION ///////////////////
        String[] tmpList = new String[minorEffectPerception.length - 2];
        // tmpList is sized length minus 2, which needs "Vision" and "Somesthesis" to appear
        // exactly once each. Those two are then added after the other entries, each with its own
        // sublist.
        int count = 0;
        for(int i=0; i < minorEffectPerception.length; i++){
            String tmp = minorEffectPerception[i];
            if(tmp.equals("Vision") || tmp.equals("Somesthesis")){
                continue;
            }
            tmpList[count++] = tmp;
        }
        DefaultMutableTreeNode perception_node  = new DefaultMutableTreeNode("Perception");
        for(int i=0;i<tmpList.length;i++){
            perception_node.add(new DefaultMutableTreeNode(tmpList[i]));
        }
        DefaultMutableTreeNode somesthesis_node = new DefaultMutableTreeNode("Somesthesis");
        for(int i=0;i<somesthesisSubList.length;i++){
            somesthesis_node.add(new DefaultMutableTreeNode(somesthesisSubList[i]));
        }
        perception_node.add(somesthesis_node);
        DefaultMutableTreeNode vision_node = new DefaultMutableTreeNode("Vision");
        for(int i=0;i<visionSubList.length;i++){
            vision_node.add(new DefaultMutableTreeNode(visionSubList[i]));
        }
        perception_node.add(vision_node);
        /////////// ACTION /////////////////////////
        DefaultMutableTreeNode execution_node = new DefaultMutableTreeNode("Execution");
        for(int i=0;i<executionSubList.length;i++){
            execution_node.add(new DefaultMutableTreeNode(executionSubList[i]));
        }
        DefaultMutableTreeNode action_node    = new DefaultMutableTreeNode("Action");
        action_node.add(execution_node);
        // Execution is always the first child of Action. The length-minus-1 sizing needs
        // "Execution" to appear exactly once in minorEffectAction.
        tmpList = new String[minorEffectAction.length - 1];
        count = 0;
        for(int i=0; i < minorEffectAction.length; i++){
            String tmp = minorEffectAction[i];
            if(tmp.equals("Execution")){
                continue;
            }
            tmpList[count++] = tmp;
        }
        for(int i=0;i<tmpList.length;i++){
            action_node.add(new DefaultMutableTreeNode(tmpList[i]));
        }
        /////////// INTEROCEPTION /////////////////
        DefaultMutableTreeNode interoception = new DefaultMutableTreeNode("Interoception");
        for(int i=0;i<minorEffectInteroception.length;i++){
            interoception.add(new DefaultMutableTreeNode(minorEffectInteroception[i]));
        }

        //////////// PHARMACOLOGIC //////////////////
        DefaultMutableTreeNode pharm = new DefaultMutableTreeNode("Pharmacology");
        for(int i=0;i<pharmacologic.length;i++){
            pharm.add(new DefaultMutableTreeNode(pharmacologic[i]));
        }
        DefaultMutableTreeNode root           = new DefaultMutableTreeNode("Behavioral Domain");
        // The order of these add calls sets the display order of the branches.
        root.add(congn_node);
        root.add(motion_node);
        root.add(perception_node);
        root.add(interoception);
        root.add(action_node);
        root.add(pharm);

        this.setRootNode(root);
        this.setRootVisible(false);
    }

    public TreeModel getModel(){
        return tree.getModel();
    }

    public TreePath getPathForRow(int i) {
        return getTree().getPathForRow(i);
    }

    public void expandPath(TreePath parentPath) {
        getTree().expandPath(parentPath);
    }

    public void collapsePath(TreePath parent) {
        getTree().collapsePath(parent);
    }

    public void makeVisible(TreePath path){
        getTree().makeVisible(path);
    }

    public void scrollPathToVisible(TreePath parentPath) {
        getTree().scrollPathToVisible(parentPath);
    }

    public JTree getTree() {
        return tree;
    }

    public void setTree(JTree tree) {
        // Only the field changes; the viewport's content is not touched here, while later
        // forwarding calls act on the new tree.
        this.tree = tree;
    }

    public void setPanePreferredSize(Dimension pf) {
        // Sets the preferred size of the scroll pane, not of the inner tree.
        this.setPreferredSize(pf);
    }
}
