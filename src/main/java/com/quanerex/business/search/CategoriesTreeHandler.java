package com.quanerex.business.search;

import com.quanerex.dto.generic.Category;
import com.quanerex.dto.generic.SearchInformation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class CategoriesTreeHandler implements Serializable {

	private static final long serialVersionUID = 1L;

	private Category treeRoot;
	private Category selectedNode;
		
	public CategoriesTreeHandler(Category treeRoot) {
		this.treeRoot = treeRoot;
	}

	public Category getTreeRoot() {
		return treeRoot;
	}

	public void setTreeRoot(Category treeRoot) {
		this.treeRoot = treeRoot;
	}

	public Category getSelectedNode() {
		return selectedNode;
	}

	public void setSelectedNode(Category selectedNode) {
		this.selectedNode = selectedNode;
	}

	/**
	 * Merges newTreeRoot's children into treeNode recursively: children equal to an existing child
	 * merge into it, the rest are appended. Matching uses Category.equals.
	 */
	private void appendSubtree(Category newTreeRoot, Category treeNode) {
				
		// Get the new tree children
		ArrayList<Category> newTreeRootChildren = new ArrayList<Category>();
		if (newTreeRoot.getChildrenCategories() != null) {
			newTreeRootChildren = new ArrayList<Category>(Arrays.asList(newTreeRoot.getChildrenCategories()));
		}
		
		// Get the old tree children
		ArrayList<Category> treeNodeChildren = new ArrayList<Category>();
		if (treeNode.getChildrenCategories() != null) {
			treeNodeChildren = new ArrayList<Category>(Arrays.asList(treeNode.getChildrenCategories()));
		}
		
		// Check which positions of the old match the new
		for (Category oldTreeNodeChild : treeNodeChildren) {
			int indexOfCommonNode = newTreeRootChildren.indexOf(oldTreeNodeChild);
			if (indexOfCommonNode > -1) {
				Category commonChild = newTreeRootChildren.get(indexOfCommonNode);
				appendSubtree(commonChild, oldTreeNodeChild);
				// Removing the matched entry keeps it out of the append below and stops it from
				// matching a second old child.
				newTreeRootChildren.remove(indexOfCommonNode);
			}
		}

		// If after removing the common positions from the new tree there are nodes,
		// then they have to be added to the old tree
		if (newTreeRootChildren.size() > 0) {
			treeNode.addAllChildren(newTreeRootChildren.toArray(new Category[newTreeRootChildren.size()]));
		}
	}
	
	// Checks all possible target nodes and appends the subtree
	// if any node matches the new tree root
	private boolean checkAndAppendSubtree(Category newTreeRoot, Category treeNode) {
		boolean foundTreeRoot = true;
		
		// Depth-first search that stops at the first node equal to the new root; that node gets
		// the new children merged in instead of a second copy of the root.
		if (treeNode.equals(newTreeRoot)) {
			// found the clone
			appendSubtree(newTreeRoot, treeNode);
		}
		else {
			// try with all of the children of the tree node
			Category[] treeNodeChildren = treeNode.getChildrenCategories();
			if (treeNodeChildren != null) {
				for (Category aTreeNodeChild : treeNodeChildren) {
					if (checkAndAppendSubtree(newTreeRoot, aTreeNodeChild)) {
						return foundTreeRoot;
					}
				}
			}
			// We didnt find a match
			foundTreeRoot = false;
		}
		
		return foundTreeRoot;
	}
	
	public void appendSubtree(Category newTreeRoot) {		
		// When no node in the tree equals newTreeRoot, the whole subtree is hung directly under
		// the root; treeRoot must not be null.
		if (newTreeRoot != null && !checkAndAppendSubtree(newTreeRoot, treeRoot)) {
			treeRoot.appendChild(newTreeRoot);
		}
	}

	public void fillWithSearchInformation(SearchInformation searchInformation, Category tree) {
		appendSubtree(tree); 
		
		Category currentCategory = searchInformation.getCurrentCategory();
		// A missing or root current category selects the tree root.
		if (currentCategory != null && !currentCategory.isRootCategory()) {
			selectedNode = currentCategory;
		}
		else {
			selectedNode = treeRoot;
		}
	}
	
	/**
	 * The selected node comes first and the root last; with nothing selected the array is empty.
	 */
	public Category[] pathFromSelectedNodeToRoot() {
		ArrayList<Category> path = new ArrayList<Category>();

		Category currentParent = selectedNode;
		while (currentParent != null) {
			path.add(currentParent);
			currentParent = currentParent.getParent();
		}
		
		return path.toArray(new Category[path.size()]);
	}
		
	/**
	 * Gets all the descendants of the node.
	 */
	private ArrayList<Category> getAllChildren(Category node){
		ArrayList<Category> list = new ArrayList<Category>();
		Category[] children = node.getChildrenCategories();
		
		if(children != null){
			// Pre-order: each child precedes its own descendants.
			for (Category category : children) {
				list.add(category);
				list.addAll(getAllChildren(category));
			}
		}
		return list;
	}
	
	/**
	 * Gets all the nodes in the tree, starting with the root node.
	 */
	public Category[] getAllNodes(){
		ArrayList<Category> list= new ArrayList<Category>();
		list.add(treeRoot);
		list.addAll(getAllChildren(treeRoot));
		
		return list.toArray(new Category[list.size()]);
	}
	
	/**
	 * Checks if possibleParent is an ancestor of the given category.
	 * 
	 * @param category the category whose ancestors are checked
	 * @param possibleParent the category that may be an ancestor
	 * @return true if is an ancestor, false if is the same category or not an ancestor
	 */
	public static boolean isCategoryParentOf(Category category, Category possibleParent){
		if(!category.equals(possibleParent)){
			Category aux = category.getParent();
			while(aux != null){
				if(aux.equals(possibleParent)){
					return true;
				}
				else{
					aux = aux.getParent();
				}
			}			
		}
		return false;
	}
}
