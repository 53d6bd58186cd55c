/*
 * Regression tree over name nodes whose target is each node's vote. learn computes the mean vote
 * and stops if the node is small or its votes sum to 0 or to the node count. Otherwise it picks
 * the lowest squared-error split among a random subset of parameters, partitions the nodes into
 * two child trees and recurses. getScore follows the same split rules down to a leaf and returns
 * that leaf's mean vote. The split searches sort the node's list in place.
 */
package com.ralrimex.NameFinderAI;

import com.ralrimex.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class TreeNode {

    final int MIN_LEAF_SIZE = 4;
    /**
     * Number of randomly chosen parameters tried per split, the square root of the parameter count
     * rounded up; 30 parameters would give ceil(5.48) = 6.
     */
    final int FEATURES_TO_TEST = (int) Math.ceil(Math.sqrt((double) NAME_NODE_PARAM.PARAM_COUNT.ordinal()));

    /**
     * A candidate split: bestParam is the parameter index, bestSplit is the parameter value to
     * split at (-1 when none was found), and bestError is the summed squared error of the two
     * sides.
     */
    class BestSplit {
        public BestSplit() {
        }
        public int bestParam;
        public int bestSplit;
        public float bestError;
    }
    
    TreeNode(List<NameNode> nodes) {
        _nameNodes = nodes;
        _leftBranch = null;
        _rightBranch = null;
        _meanScore = 0.f;
        _splitValue = 0;
        _splitParam = 0;
    }
    
    /**
     * Shuffles all parameter indices and tries only the first FEATURES_TO_TEST of them, keeping
     * the lowest-error candidate that found a split; if none did, bestSplit stays -1 and learn
     * leaves this node a leaf.
     */
    BestSplit getBestSplit(float totalVote) {
    
        int[] selectedFeatures = new int[NAME_NODE_PARAM.PARAM_COUNT.ordinal()];

        for (int i=0; i<NAME_NODE_PARAM.PARAM_COUNT.ordinal(); i++) {
            selectedFeatures[i] = i;
        }
        Utils.shuffleArray(selectedFeatures, NAME_NODE_PARAM.PARAM_COUNT.ordinal());

        BestSplit bestSplitLocal;
        BestSplit result = new BestSplit();
        result.bestParam = 0;
        result.bestSplit = -1;
        result.bestError = Float.MAX_VALUE;
        for (int i=0; i<FEATURES_TO_TEST; i++) {
            int param = selectedFeatures[i];
            bestSplitLocal = getBestSplit(param, totalVote);
            if (bestSplitLocal.bestSplit >= 0) {
                if (bestSplitLocal.bestError < result.bestError) {
                    result.bestError = bestSplitLocal.bestError;
                    result.bestSplit = bestSplitLocal.bestSplit;
                    result.bestParam = param;
                }
            }
        }

        return result;
    }

    BestSplit getBestSplit(final int paramIndex, float totalVote) {
        BestSplit bestSplit;
        switch (NameNode.PARAM_TYPES[paramIndex]) {
            case PARAM_TYPE_CATEGORICAL:
                bestSplit = getBestSplitCategorical(paramIndex, totalVote);
                break;
            case PARAM_TYPE_QUANTITIVE:
                bestSplit = getBestSplitQuantitive(paramIndex, totalVote);
                break;
            default:
                bestSplit = null;
                break;
        }
        return bestSplit;
    }

    /**
     * Tests each distinct value v as a one-versus-rest split, with nodes holding v on the right in
     * learn and all others on the left; after sorting by this parameter, one pass finds each run's
     * count and vote sum.
     */
    BestSplit getBestSplitCategorical(final int paramIndex, float totalVote) {
        Collections.sort(_nameNodes, new Comparator<NameNode>() {
            @Override
            public int compare(NameNode lhs, NameNode rhs) {
                return Utils.compare(lhs.getParam(paramIndex), rhs.getParam(paramIndex));
            }
        });
        
        int firstParamValue = _nameNodes.get(0).getParam(paramIndex);
        int lastParamValue = _nameNodes.get(_nameNodes.size()-1).getParam(paramIndex);
        
        BestSplit result = new BestSplit();
        result.bestParam = paramIndex;
        result.bestSplit = -1;
        result.bestError = Float.MAX_VALUE;
        
        // If every node shares one value, nothing can be split and bestSplit stays -1; otherwise
        // each run is a proper subset of the list, which the assert checks.
        if (firstParamValue != lastParamValue) {
            
            int testParamValue = firstParamValue;
            int i = 0;
            int totalCount = _nameNodes.size();
            int nodeCount, newParamValue;
            float totalRightVote, totalScore, totalError;
            
            while (i<totalCount) {
                NameNode node;
                nodeCount = 0;
                totalRightVote = 0.f;
                totalScore = 0.f;
                newParamValue = 0;

                // Consumes the run of nodes equal to testParamValue and stops at the first node of
                // the next value, which is tested next; the last run ends at the list's end, so
                // every value gets tested.
                for (; i<totalCount; i++) {
                    node = _nameNodes.get(i);
                    int param = node.getParam(paramIndex);
                    if (param != testParamValue) {
                        newParamValue = param;
                        break;
                    }
                    nodeCount++;
                    totalScore += node.getVote();
                }
                Utils.Assert(nodeCount > 0 && nodeCount < totalCount, "Out of range");
                
                totalRightVote = totalVote - totalScore;

                float totalError0 = totalRightVote;
                float totalError1 = totalScore;
                // S - S*S/n is a group's squared error around its mean when each vote is 0 or 1,
                // since then v*v = v. Example: values 1,1,2,3 with votes 1,1,0,0 (total 2);
                // testing 1 gives 2 - 4/2 = 0 for the group and 0 for the rest, a perfect split.
                float error0 = totalError0 - ((totalError0 * totalError0) / (float) (totalCount-nodeCount));
                float error1 = totalError1 - ((totalError1 * totalError1) / (float) nodeCount);
                totalError = error0 + error1;

                if (totalError < result.bestError) {
                    result.bestSplit = testParamValue;
                    result.bestError = totalError;
                }
                
                testParamValue = newParamValue;
            }
        }
        return result;
    }

    /**
     * Tests thresholds: the left side holds nodes with value <= testParamValue and the right side
     * holds the greater ones, matching the > rule in learn and getScore.
     */
    BestSplit getBestSplitQuantitive(final int paramIndex, float totalVote) {
        Collections.sort(_nameNodes, new Comparator<NameNode>() {
            @Override
            public int compare(NameNode lhs, NameNode rhs) {
                return Utils.compare(lhs.getParam(paramIndex), rhs.getParam(paramIndex));
            }
        });
        
        int firstParamValue = _nameNodes.get(0).getParam(paramIndex);
        int lastParamValue = _nameNodes.get(_nameNodes.size()-1).getParam(paramIndex);
        
        BestSplit result = new BestSplit();
        result.bestParam = paramIndex;
        result.bestSplit = -1;
        result.bestError = Float.MAX_VALUE;
        
        if (firstParamValue != lastParamValue) {
            
            int testParamValue = firstParamValue;
            int i = 0;
            int totalCount = _nameNodes.size();
            int nodeCount, newParamValue;
            float totalRightVote, totalScore, totalError;

            // counts and vote sums accumulate across values: left side holds all values <= testParamValue
            nodeCount = 0;
            totalRightVote = 0.f;
            totalScore = 0.f;
            newParamValue = 0;
            
            while (i<totalCount) {
                NameNode node;
                
                for (; i<totalCount; i++) {
                    node = _nameNodes.get(i);
                    int param = node.getParam(paramIndex);
                    if (param != testParamValue) {
                        newParamValue = param;
                        break;
                    }
                    nodeCount++;
                    totalScore += node.getVote();
                }
                Utils.Assert(nodeCount > 0 && nodeCount < totalCount, "Out of range");
                
                totalRightVote = totalVote - totalScore;
                
                // Example: values 1,2,2,5 with votes 0,1,1,1 (total 3); threshold 1 gives left 0
                // and right 3 - 9/3 = 0, while threshold 2 gives left 2 - 4/3 ≈ 0.67 and right 0,
                // so 1 wins.
                float totalError0 = totalScore;
                float totalError1 = totalRightVote;
                float error0 = totalError0 - ((totalError0 * totalError0) / (float) nodeCount);
                float error1 = totalError1 - ((totalError1 * totalError1) / (float) (totalCount-nodeCount));
                totalError = error0 + error1;
                
                if (totalError < result.bestError) {
                    result.bestSplit = testParamValue;
                    result.bestError = totalError;
                }
                
                // The last value is never used as a threshold, because every node would fall on
                // the left and the right side would be empty.
                if (newParamValue == lastParamValue) {
                    break;
                }
                
                testParamValue = newParamValue;
            }
        }
        return result;
    }
    
    void learn() {
        
        float totalScore = 0.f;
        for (NameNode node: _nameNodes) {
            totalScore += node.getVote();
        }
        _meanScore = totalScore / _nameNodes.size();
        
        // Stops when the vote sum is 0 or equals the node count, or when there are at most
        // MIN_LEAF_SIZE nodes; the size check also keeps the split searches from reading index 0
        // of an empty list.
        if (totalScore == 0.f || totalScore == _nameNodes.size() || _nameNodes.size() <= MIN_LEAF_SIZE) {
            return;
        }
        BestSplit bestSplit = getBestSplit(totalScore);
        if (bestSplit.bestSplit < 0) {
            return;
        }
        
        _splitValue = bestSplit.bestSplit;
        _splitParam = bestSplit.bestParam;
        
        List <NameNode> leftNodes = new ArrayList<>(_nameNodes.size());
        List <NameNode> rightNodes = new ArrayList<>(_nameNodes.size());
        
        // Partitions by the same rules the search scored: a categorical match goes right, and a
        // quantitative value above the threshold goes right.
        for (NameNode node : _nameNodes) {
            switch (NameNode.PARAM_TYPES[_splitParam]) {
                case PARAM_TYPE_CATEGORICAL:
                    if (node.getParam(_splitParam) == bestSplit.bestSplit) {
                        rightNodes.add(node);
                    } else {
                        leftNodes.add(node);
                    }
                    break;
                case PARAM_TYPE_QUANTITIVE:
                    if (node.getParam(_splitParam) > bestSplit.bestSplit) {
                        rightNodes.add(node);
                    } else {
                        leftNodes.add(node);
                    }
                    break;
            }
        }
        
        // Both children are set together here, so getScore can use _leftBranch alone to detect a
        // leaf.
        _leftBranch = new TreeNode(leftNodes);
        _rightBranch = new TreeNode(rightNodes);
        
        _leftBranch.learn();
        _rightBranch.learn();
    }
    
    /**
     * Descends through the stored splits to a leaf and returns that leaf's mean vote.
     */
    float getScore(NameNode node) {
        float result;
        if (_leftBranch == null) {
            result = _meanScore;
        }
        else {
            switch (NameNode.PARAM_TYPES[_splitParam]) {
                case PARAM_TYPE_CATEGORICAL:
                    result = (node.getParam(_splitParam) == _splitValue) ? _rightBranch.getScore(node) : _leftBranch.getScore(node);
                    break;
                case PARAM_TYPE_QUANTITIVE:
                    result = (node.getParam(_splitParam) > _splitValue) ? _rightBranch.getScore(node) : _leftBranch.getScore(node);
                    break;
                default:
                    result = 0.f;
                    break;
            }
        }
        return result;
    }
    
    List<NameNode> _nameNodes;
    TreeNode _leftBranch;
    TreeNode _rightBranch;
    float _meanScore;
    int _splitValue;
    int _splitParam;
}
