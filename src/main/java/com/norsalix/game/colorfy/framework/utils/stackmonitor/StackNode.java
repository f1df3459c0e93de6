/*
 * Builds a prefix tree of stack frames. Each construction makes a single chain from one stack
 * trace. merge folds a chain into an existing tree by matching locations, which are frame texts
 * with their parenthesized file and line removed, and increases counts along the shared path. Each
 * node gets a level from FrameMonitor's prefix lists; finalizeLevels pushes these levels up into
 * ancestors' childLevel, and pruneChildren uses the levels and counts to trim the tree. render
 * prints an indented tree, skipping single-child runs of non-app frames, and writeToFile appends
 * the text with a timestamp separator.
 */
package com.norsalix.game.colorfy.framework.utils.stackmonitor;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class StackNode {
    /**
     * Number of merged stacks that passed through this location; a new node starts at 1.
     */
    int count = 1;
    /**
     * sourceLevel comes from this node's own frame; childLevel is the best level found among its
     * descendants, set by propagateLevel.
     */
    FrameMonitor.Priority sourceLevel = FrameMonitor.Priority.undefine;
    public FrameMonitor.Priority childLevel = FrameMonitor.Priority.undefine;
    protected String frame;
    /**
     * For example "a.B.c(B.java:10)" becomes "a.B.c", so samples stopped at different lines of one
     * method merge into the same node.
     */
    private String location;
    private StackNode parent;
    //堆栈树深度
    private int depth;
    /**
     * Label derived by assignIndices as the depth, followed by the branch positions taken on the
     * way down.
     */
    private String index = "0";
    private boolean pruned = false;
    /**
     * Set once finalizeLevels has visited all of this node's children, so the second call on the
     * node takes the propagating branch.
     */
    private boolean dumped = false;
    public ArrayList<StackNode> children;


    /**
     * startIndex counts down toward 0, the innermost frame, so recursion depth equals the stack
     * length, and the leaf built at index 0 keeps children null.
     */
    StackNode(StackTraceElement[] stackInfo, int startIndex, int depth) {
        frame = stackInfo[startIndex].toString();
        // The greedy pattern removes everything from the first "(" to the last ")".
        location = frame.replaceAll("\\(.*\\)", "");
        this.depth = depth;
        // The level depends on the prefixes registered in FrameMonitor when the node is built.
        resolveLevel();
        if (startIndex > 0) {
            children = new ArrayList<>();
            StackNode node = new StackNode(stackInfo, startIndex - 1, depth + 1);
            node.parent = this;
            children.add(node);
        }
    }

    /**
     * For depth 3 and count 5 this yields " | | |-frame    5": one space, then one "| " for each
     * level past the first, then "|" and the line; depth 0 gets no prefix.
     */
    private String formatLine(int depth) {
        String line = "-" + frame + "    " + count;
        StringBuilder formattedLine = new StringBuilder();
        if (depth > 0) {
            formattedLine.append(" ");
        }
        for (int i = 1; i < depth; i++) {
            formattedLine.append("| ");
        }

        if (depth != 0) {
            formattedLine.append("|").append(line);
        } else {
            formattedLine.append(line);
        }
        formattedLine.append("\n");
        return formattedLine.toString();
    }


    /**
     * Walks up through all ancestors. An undefine parent takes the level. A first parent ends the
     * walk, because it cannot rise further. A second parent ends the walk for a second level but
     * is raised by a first one.
     */
    private static void propagateLevel(StackNode node, FrameMonitor.Priority level) {
        StackNode parent = node.parent;
        if (parent != null) {
            switch (parent.childLevel) {
                case undefine:
                    parent.childLevel = level;
                    break;
                case first:
                    return;
                case second:
                    if (level == FrameMonitor.Priority.second)
                        return;
                    parent.childLevel = level;
                    break;
                default:

                    parent.childLevel = FrameMonitor.Priority.undefine;
                    break;
            }
            propagateLevel(node.parent, level);
        } else {
            Log.d("", "setParentHasChildSourceCodeLevel: ");
        }
    }

    private void appendTo(StringBuilder builder, int depth) {
        // Single-child runs of non-app frames are printed as just their end node, at the current
        // depth, so skipped frames do not add indentation.
        StackNode node = collapse(this);
        if (node != this) {
            node.appendTo(builder, depth);
            return;
        }
        builder.append(formatLine(depth));
        depth++;
        if (children != null)
            for (int i = 0; i < children.size(); i++) {
                children.get(i).appendTo(builder, depth);
            }
    }

    /**
     * Opens the file in append mode, so each report adds to earlier ones; an IOException is only
     * printed to the log.
     */
    public static void writeToFile(StringBuilder builder, String path) {
        try {

            builder.append("==================");
            builder.append(Calendar.getInstance().getTime().toString());
            builder.append("==================\n\n\n\n");

            FileOutputStream fos = new FileOutputStream(path, true);
            // getBytes uses the platform's default charset.
            byte[] bytes = builder.toString().getBytes();
            fos.write(bytes);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: a chain looper to handler to an app frame returns the app-frame node. Descent stops
     * at a leaf, at a frame containing appPackage, or at a node with two or more children.
     */
    public static StackNode collapse(StackNode origin) {
        StackNode node = origin;
        if (node.children == null) return node;
        if (node.frame.contains(FrameMonitor.appPackage)) return node;
        if (node.children.size() == 1) {
            node = collapse(node.children.get(0));
        }
        return node;
    }

    /**
     * Checks slot 0 before slot 1 and uses the first prefix that starts the frame text; with no
     * match the level stays undefine.
     */
    private void resolveLevel() {
        for (int loopIndex = 0; loopIndex < FrameMonitor.prefixLists.size(); loopIndex++) {
            ArrayList<String> list = FrameMonitor.prefixLists.get(loopIndex);
            FrameMonitor.Priority currLevel;
            switch (loopIndex) {
                case 0:
                    currLevel = FrameMonitor.Priority.first;
                    break;
                case 1:
                    currLevel = FrameMonitor.Priority.second;
                    break;
                default:
                    currLevel = FrameMonitor.Priority.undefine;
                    break;
            }
            for (String prefix : list) {
                if (frame.startsWith(prefix)) {
                    sourceLevel = currLevel;
                    break;
                }
            }
            // A match in an earlier slot wins, so a frame matching both slots is ranked first.
            if (sourceLevel != FrameMonitor.Priority.undefine) return;
        }
    }

    /**
     * Post-order walk: children are processed first, then the node marks itself dumped and calls
     * itself again to push its own sourceLevel to its ancestors; leaves push theirs right away.
     */
    public static void finalizeLevels(StackNode node) {
        if (node.children == null || node.children.size() == 0 || node.dumped) {
            if (node.sourceLevel != FrameMonitor.Priority.undefine) {
                propagateLevel(node, node.sourceLevel);
            }
            return;
        }
        for (int i = 0; i < node.children.size(); i++) {
            finalizeLevels(node.children.get(i));
        }
        node.dumped = true;
        finalizeLevels(node);
    }


    private boolean isFirstLevel(StackNode node) {
        return node.childLevel == FrameMonitor.Priority.first;
    }

    public StringBuilder render(StringBuilder writer) {
        appendTo(writer, 0);
        return writer;
    }


    /**
     * 为树节点中的每条记录分配索引
     */
    void assignIndices() {
        // Example: the root at depth 0 with index "0" and two children gives "1.0" and "1.1". A
        // node "1.1" at depth 1 with one child gives "2.1", because the part before the first "."
        // is replaced by depth+1.
        if (children == null || children.size() <= 0)
            return;

        StringBuilder nextIndexPrefix = new StringBuilder(index);
        int index = nextIndexPrefix.indexOf(".");
        if (index == -1) {
            index = nextIndexPrefix.length();
        }
        nextIndexPrefix.replace(0, index, Integer.toString(depth + 1));

        if (children.size() > 1) {
            for (int i = 0; i < children.size(); ++i) {
                children.get(i).index = nextIndexPrefix.toString() + "." + i;
            }
        } else {
            children.get(0).index = nextIndexPrefix.toString();
        }

        for (int i = 0; i < children.size(); ++i) {
            children.get(i).assignIndices();
        }
    }


    /**
     * 将一条新记录合并到树中，相同packagename+classname+method视为相同记录
     *
     * @return 是否合并成功
     */
    boolean merge(StackNode other) {
        // other is a fresh single chain, so only its first child is ever merged. A false return
        // means the locations differ and nothing changed.
        if (location.equals(other.location)) {
            count += 1;
            // other ended here, so only this node's count grows.
            if (other.children == null || other.children.size() == 0)
                return true;
            if (children == null) children = new ArrayList<>();
            int i = 0;
            for (; i < children.size(); ++i) {
                // The first child with the same location absorbs the rest of the chain.
                if (children.get(i).merge(other.children.get(0))) {
                    break;
                }
            }

            // No child matched, so the remaining chain is attached as a new branch, with its
            // counts starting at 1.
            if (i == children.size()) {
                StackNode node = other.children.get(0);
                node.parent = this;
                children.add(node);
            }

            return true;
        }

        return false;
    }

    /**
     * Drops branches seen in only one sample. Below the root, it also cuts off the subtrees of
     * children whose descendants include no first-priority frame and marks those children pruned.
     */
    public void pruneChildren() {
        if (children == null || children.size() == 0) return;
        Iterator<StackNode> iterator = children.iterator();
        while (iterator.hasNext()) {
            StackNode node = iterator.next();
            if (node.count == 1) {
                iterator.remove();
            } else {
                if (parent != null && !isFirstLevel(node) && node.children != null && node.children.size() > 0) {
                    node.children.clear();
                    node.pruned = true;
                }
            }
        }
        // Recursion reaches only surviving children; a child whose list was cleared returns at
        // once.
        for (StackNode child : children) {
            child.pruneChildren();
        }
    }
}
