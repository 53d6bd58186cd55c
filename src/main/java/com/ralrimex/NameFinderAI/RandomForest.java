/*
 * Builds 100 regression trees, each trained on a bootstrap resample of the given name nodes. It
 * scores a node by averaging the trees' predictions and pulling that average toward 0.5 more
 * strongly the fewer training nodes there were.
 */
package com.ralrimex.NameFinderAI;

import com.ralrimex.utils.Utils;

import java.util.ArrayList;
import java.util.List;

class RandomForest {
    private int TREE_COUNT = 100;

    RandomForest(List<NameNode> nodes) {
        _nodeCount = nodes.size();
        for (int f=0; f<TREE_COUNT; f++) {
            // bootstrap sample: draw nodes with replacement
            List <NameNode> resampledNodes = new ArrayList<NameNode>(nodes.size());
            int i, index;
            for (i=0; i<nodes.size(); i++) {
                index = Utils.RandomInt(0, nodes.size());
                resampledNodes.add(nodes.get(index));
            }
            // Each tree gets its own list, so sorting inside TreeNode leaves the caller's list in
            // its original order.
            TreeNode tree = new TreeNode(resampledNodes);
            tree.learn();
            _trees.add(tree);
        }
    }

    float getScore(NameNode node) {
        float result;
        // With no nodes the trees were trained on empty lists, so they are skipped and the neutral
        // 0.5 is returned.
        if (_nodeCount == 0) {
            result = 0.5f;
        }
        else {
            float score = 0.f;
            for (TreeNode tree: _trees) {
                score += tree.getScore(node);
            }
            score /= _trees.size();
            // pull the averaged score toward 0.5 when there are few samples
            float initialWeight = 2.f;
            // The prior acts like 2 extra samples at 0.5: with 3 nodes and an average of 0.9,
            // (2*0.5 + 3*0.9)/5 = 0.74.
            result = ((initialWeight * 0.5f) + ((float) _nodeCount * score)) / (initialWeight + (float) _nodeCount);
        }
        return result;
    }

    private int _nodeCount;
    private List<TreeNode> _trees = new ArrayList<TreeNode>();
}
