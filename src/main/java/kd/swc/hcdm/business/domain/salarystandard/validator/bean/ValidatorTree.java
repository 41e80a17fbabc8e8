/*
 * Builds a tree of validators under a root node that holds no validator. addNode attaches a node
 * under a given parent, or under the root when the parent is null, and sets the node's parent
 * link. It also records the node in a flat list of every added node in insertion order. The root
 * itself never appears in that list.
 */
package kd.swc.hcdm.business.domain.salarystandard.validator.bean;

import java.util.ArrayList;
import java.util.List;

import kd.swc.hcdm.business.domain.salarystandard.validator.impl.Validator;

public class ValidatorTree {

    private ValidatorNode root = null;

    private List<ValidatorNode> allNodes = null;

    public ValidatorTree(){
        // The root carries a null validator and is the only node flagged isRoot.
        root = new ValidatorNode(null);
        this.root.isRoot = true;
        allNodes = new ArrayList<ValidatorNode>(10);
    }

    public ValidatorNode getRoot(){
        return this.root;
    }

    public List<ValidatorNode> getAllNodes(){
        return this.allNodes;
    }

    public ValidatorNode addNode(ValidatorNode parentNode,ValidatorNode newNode){
        return  addNode(parentNode,newNode,null);
    }

    public ValidatorNode addNode(ValidatorNode parentNode,ValidatorNode newNode, Integer index){
        // A null parent means the new node goes at the top level, directly under the root.
        ValidatorNode curParentNode = (parentNode == null ? this.root : parentNode);
        List<ValidatorNode> curChilds = curParentNode.getChild();
        if(index == null){
            curChilds.add(newNode);
        }else{
            // The index must lie between 0 and the current child count, or List.add throws
            // IndexOutOfBoundsException; later siblings shift right.
            curChilds.add(index.intValue() , newNode);
        }
        newNode.parent = curParentNode;
        // allNodes grows on every call, so adding the same node twice lists it twice and leaves
        // its parent link on the last parent.
        this.allNodes.add(newNode);
        return newNode;
    }


    /**
     * Pairs a validator with parent and child links; parent stays null until addNode attaches the
     * node.
     */
    public static class ValidatorNode{

        private ValidatorNode parent;

        private List<ValidatorNode> child;

        private Validator validator;

        private boolean isRoot = false;

        public ValidatorNode(Validator validator){
            this.child = new ArrayList<ValidatorNode>(10);
            this.validator = validator;
        }

        public ValidatorNode getParent() {
            return parent;
        }
        
        public List<ValidatorNode> getChild() {
            return child;
        }

        public Validator getValidator() {
            return validator;
        }

        public boolean isRoot(){
            return this.isRoot;
        }
    }


}
