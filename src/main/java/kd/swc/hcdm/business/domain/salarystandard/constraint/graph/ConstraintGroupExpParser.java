/*
 * Turns a constraint group expression of nested parenthesized groups into a QFilter, where each
 * group is an operator followed by comma-separated ${key} variables or further groups. execute
 * takes the first group, parse builds a Node tree of operator branches and variable leaves, and
 * calcNodeWithOp folds each branch's children with and/or. Leaf keys are looked up in the keyMap
 * given to the constructor. findRightBre, findNextCharFrom and nextCharAtFrom are the character
 * scanners that execute and parse share.
 */
package kd.swc.hcdm.business.domain.salarystandard.constraint.graph;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Map;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.CharUtils;

public class ConstraintGroupExpParser {
    private static final Log logger = LogFactory.getLog(ConstraintGroupExpParser.class);
    private static final String tpl = "${%s}";
    private String exp;
    private Map<String, QFilter> keyMap;

    public ConstraintGroupExpParser(String exp, Map<String, QFilter> keyMap) {
        this.exp = exp;
        this.keyMap = keyMap;
    }

    /**
     * Expression tree node built by parse: type "1" nodes hold the text before a group's first
     * comma and own child nodes, while type "2" nodes hold a variable key and have no children.
     */
    public static class Node {

        // 1 操作符（分支）
        // 2 数据（叶子）
        String type;

        // 名称
        String name;

        // 子节点
        List<Node> childList = Lists.newArrayList();

        public Node(String name) {
            this.name = name;
        }

        public void appendChild(Node child) {
            childList.add(child);
        }

        public static Node createOpNode(String name, Node parent) {
            Node node = createNode(name, parent);
            node.type = "1";
            return node;
        }

        public static Node createLeafNode(String name, Node parent) {
            Node node = createNode(name, parent);
            node.type = "2";
            return node;
        }

        /**
         * Attaches the new node to parent when one is given, so building the tree needs only these
         * factory calls; type stays null unless createOpNode or createLeafNode sets it.
         */
        public static Node createNode(String name, Node parent) {
            Node node = new Node(name);
            if (parent != null) {
                parent.appendChild(node);
            }
            return node;
        }

        public static String print(Node root) {
            StringBuilder sb = new StringBuilder();
            printHelper(root, "\t", sb);
            return sb.toString();
        }

        /**
         * Writes one line per node, "└---" plus its name, one tab deeper per level; the root gets
         * no tab because mid drops the last tab of start.
         */
        private static void printHelper(Node root, String start, StringBuilder sb) {
            if (root == null) {
                return;
            }
            String mid = start.substring(0, start.lastIndexOf('\t'));
            sb.append(mid).append("└---").append(root.name).append("\r\n");
            if (root.childList == null) {
                return;
            }
            for (Node node : root.childList) {
                printHelper(node, start + "\t", sb);
            }
        }
    }

    /**
     * Returns null when exp has no '('. Only the first group is parsed, and text after its
     * matching ')' is ignored. keyMap must not be null, since its toString is logged.
     */
    public QFilter execute() {
        logger.info("before execute: exp = {} ,keyMap = {}", exp, keyMap.toString());
        String tempExp = exp;
        Node node = null;
        int startIndex = tempExp.indexOf('(');
        if (startIndex == -1) {
            return null;
        }
        int lastIndex = findRightBre(tempExp, startIndex);
        String substring = tempExp.substring(startIndex + 1, lastIndex);
        Node root = parse(substring, node);
        logger.info("exp tree is : \r\n{}", Node.print(root));
        QFilter filter = calcNode(root, keyMap);
        logger.info("end execute: exp = {}", filter);
        return filter;
    }


    private QFilter calcNode(Node root, Map<String, QFilter> keyMap) {
        String name = root.name;
        List<Node> childList = root.childList;
        if (!childList.isEmpty()) {
            return calcNodeWithOp(childList, name, keyMap);
        }
        return null;
    }

    /**
     * Folds children left to right: a leaf takes a copy of its keyMap filter, or null if its key
     * is absent, and a branch recurses. The first non-null result seeds qFilter and later ones are
     * joined by and/or. Any other op joins nothing, so the seed comes back. Example: and[k1,
     * or[k2,k3]] with filters F1, F2, F3 gives F1.and(F2.or(F3)).
     */
    private QFilter calcNodeWithOp(List<Node> childList, String op, Map<String, QFilter> keyMap) {
        QFilter qFilter = null;
        for (Node curNode : childList) {
            QFilter curNodeFilter = null;

            // 判断节点是data还是operator。
            String type = curNode.type;
            QFilter filter = keyMap.get(curNode.name);
            if (filter != null && type.equals("2")) {
                // Copying means the instance held in keyMap is never the one passed to and/or.
                curNodeFilter = filter.copy();
            }
            if ("1".equals(type) && !curNode.childList.isEmpty()) {
                curNodeFilter = calcNodeWithOp(curNode.childList, curNode.name, keyMap);
            }
            if (qFilter == null) {
                qFilter = curNodeFilter;
                continue;
            }
            switch (op) {
                case "and":
                    qFilter = qFilter.and(curNodeFilter);
                    break;
                case "or":
                    qFilter = qFilter.or(curNodeFilter);
                    break;
            }
        }
        return qFilter;
    }


    /**
     * exp is the text inside one pair of parentheses and must contain a comma, or substring(0, -1)
     * throws. Example: "and,${k1},(or,${k2},${k3})" gives op node "and" with leaf k1 and an op
     * child "or" holding k2 and k3. After each item, start jumps to its closing '}' or ')' so
     * scanning resumes past it.
     */
    public Node parse(String exp, Node node) {
        int firstSep = exp.indexOf(',');
        String op = exp.substring(0, firstSep).trim();
        Node opNode = Node.createOpNode(op, node);
        // 从，以后开始循环找值和符号。
        int start = firstSep;
        int end = exp.length();
        while (start < end) {
            String nextChar = findNextCharFrom(exp, start);
            // 如果遇到$ 说明需要解析其中的变量。
            if ("$".equals(nextChar)) {
                // Both braces are searched from start, so the nearest '{' and '}' after the '$'
                // frame the name, and a name cannot contain '}'.
                int vbegin = nextCharAtFrom(exp, start, '{');
                int vend = nextCharAtFrom(exp, start, '}');
                String vname = exp.substring(vbegin + 1, vend);
                Node.createLeafNode(vname, opNode);
                start = vend;
                continue;
            }
            // 如果遇到（说明需要需要闭合。
            if ("(".equals(nextChar)) {
                int startIndex = nextCharAtFrom(exp, start, '(');
                int lastIndex = findRightBre(exp, startIndex);
                String substring = exp.substring(startIndex + 1, lastIndex);
                parse(substring, opNode);
                start = lastIndex;
                continue;
            }
            start++;
        }
        return opNode;
    }

    // 找右括号  输入参数，第一层括号 start
    private int findRightBre(String exp, int start) {
        if (exp.charAt(start) != '(') {
            return -1;
        }
        // 开始的时候遇到了一个（,所以需要多一个标识。
        int leftCount = 1;
        int begin = start;
        while (begin < exp.length()) {
            if (leftCount == 0) {
                return begin;
            }
            String nextChar = begin + 1 < exp.length() && exp.charAt(begin + 1) == ' '
                    ? null : findNextCharFrom(exp, begin);
            if ("(".equals(nextChar)) {
                leftCount++;
            } else if (")".equals(nextChar)) {
                leftCount--;
            }
            begin++;
        }
        return -1;
    }

    // 从范围内找未匹配到的下一个字符。
    private String findNextCharFrom(String exp, int start) {
        if (start == 0) {
            return null;
        }
        int startIndex = start + 1;
        int endIndex = start + 1;
        while (endIndex < exp.length()) {
            if (CharUtils.compare(exp.charAt(endIndex), ' ') == 0) {
                startIndex++;
                endIndex++;
                continue;
            }
            if (CharUtils.compare(exp.charAt(endIndex), 'a') == 0) {
                return exp.substring(startIndex, startIndex + 3);
            } else if (CharUtils.compare(exp.charAt(endIndex), 'o') == 0) {
                return exp.substring(startIndex, startIndex + 2);
            } else {
                return exp.substring(startIndex, startIndex + 1);
            }
        }
        return null;
    }

    // 找下一个匹配到的位置。
    private int nextCharAtFrom(String exp, int start, char cha) {
        String str = exp.substring(start);
        int index = str.indexOf(cha);
        if (index >= 0) {
            return start + index;
        }
        return index;
    }
}
