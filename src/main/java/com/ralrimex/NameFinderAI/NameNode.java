/*
 * Holds one name's identity data (id, name, gender index, variant group and an array of integer
 * parameters) plus its learning state: score, weight, vote, whether and when a vote was cast, and
 * a linked ConfigWeightNode. Identity data and learning state go through a BinarySerializer in two
 * separate methods. TreeNode reads the parameters through getParam and looks up each one's type in
 * PARAM_TYPES to decide how to split on it, while the votes serve as the trees' training targets.
 */
package com.ralrimex.NameFinderAI;

import com.ralrimex.utils.Gender;

import java.io.IOException;

public class NameNode {

    /**
     * Type of each parameter, indexed by the same position as the parameter array: TreeNode splits
     * categorical ones by equality and quantitative ones by a threshold. The first seven and the
     * last eight entries are categorical, and the fifteen between them are quantitative.
     */
    public static NodeParamType PARAM_TYPES[] = {
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_QUANTITIVE,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
        NodeParamType.PARAM_TYPE_CATEGORICAL,
    };

    public String getName() {
        return _name;
    }
    public Gender getGender() {
        // The stored int is used as an index into Gender's constants, so a value outside their
        // range throws ArrayIndexOutOfBoundsException.
        return Gender.values()[_gender];
    }
    int getGenderAsInt() {
        return _gender;
    }
    int getParam(int param) {
        return _params[param];
    }
    float getVote() {
        return _vote;
    }
    /**
     * Records the vote and marks the node as voted; clearVotes resets all three of these fields.
     */
    public void setVote(float vote, double timestamp) {
        _vote = vote;
        _hasVoted = true;
        _voteTimeStamp = timestamp;
    }
    boolean hasVoted() {
        return _hasVoted;
    }
    void setScore(float score) {
        _score = score;
    }
    public float getScore() {
        return _score;
    }
    double getVoteTimestamp() {
        return _voteTimeStamp;
    }
    void setWeight(float weight) {
        _weight = weight;
    }
    float getWeight() {
        return _weight;
    }
    void setConfigNode(ConfigWeightNode node) {
        _configNode = node;
    }
    ConfigWeightNode getConfigWeightNode() {
        return _configNode;
    }
    String getId() {
        return _id;
    }
    void clearVotes() {
        _hasVoted = false;
        _voteTimeStamp = 0.0;
        _vote = 0.0f;
    }

    public int getVariantGroupID() {
        return  _variantGroupID;
    }

    NameNode() {
    }

    /**
     * Starts the learning state at neutral values (score 0.5, weight 1, no vote) before reading
     * identity data; those fields are otherwise left to serializeCacheData.
     */
    NameNode(BinarySerializer serializer) throws IOException {
        _gender = 0;
        _score = 0.5f;
        _vote = 0.0f;
        _weight = 1.f;
        _hasVoted = false;
        _voteTimeStamp = 0.0;
        serialize(serializer);
    }

    /**
     * Fields pass through the serializer in a fixed order (id, name, gender, variant group,
     * params), each taking the value the serializer returns, so the order must stay in step with
     * the stored data.
     */
    void serialize(BinarySerializer serializer) throws IOException {
        _id = serializer.serialize(_id);
        _name = serializer.serialize(_name);
        _gender = serializer.serialize(_gender);
        _variantGroupID = serializer.serialize(_variantGroupID);
        serializer.serialize(_params);
    }

    /**
     * Covers only the mutable learning state, kept apart from the identity fields, in the order
     * score, weight, vote, voted flag, timestamp.
     */
    void serializeCacheData(BinarySerializer serializer) throws IOException {
        _score = serializer.serialize(_score);
        _weight = serializer.serialize(_weight);
        _vote = serializer.serialize(_vote);
        _hasVoted = serializer.serialize(_hasVoted);
        _voteTimeStamp = serializer.serialize(_voteTimeStamp);
    }

    private String _id;
    private String _name;
    private int _variantGroupID;
    /**
     * Sized by the PARAM_COUNT ordinal; getParam indexes it without a bounds check.
     */
    private int _params[] = new int[NAME_NODE_PARAM.PARAM_COUNT.ordinal()];
    private int _gender;
    private float _score;
    private float _vote;
    private float _weight;
    private boolean _hasVoted;
    private double _voteTimeStamp;
    private ConfigWeightNode _configNode;
}
