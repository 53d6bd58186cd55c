/*
 * Picks candidate names of a requested gender by weighted random selection, with the weights
 * recomputed on a background thread. loadConstantData must run first to fill _nodes, _nodeLookup
 * and _configs; loadCacheData can then restore per-node state and pick history by position.
 * setConfig selects the config for a location, hands it every node, builds a first selector from
 * config weights and starts the learner thread once. Each pickName samples the current
 * NameSelectorData under _nameSelectorLock, records its variant group's pick counter and wakes the
 * learner, which scores unvoted nodes with a RandomForest built from the voted ones and swaps in a
 * fresh selector. close stops and joins that thread.
 */
package com.ralrimex.NameFinderAI;

import android.content.Context;
import android.util.Log;

import com.ralrimex.components.BabySpelling;
import com.ralrimex.db.DataSource;
import com.ralrimex.utils.Gender;
import com.ralrimex.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton; the constructor assigns _instance itself, so both getInstance and reset leave the
 * newly built object as the instance.
 */
public class NameGenerator
{
	private static final String TAG = "NameGenerator";

	/**
	 * Set by setConfig and pickName, cleared only by saveCacheData.
	 */
	private boolean _needsSaving;
	/**
	 * Keyed by name then gender int, filled alongside _nodes in loadNodesList.
	 */
	TreeMap<LookupKey, NameNode> _nodeLookup;//allow lookup based on name
	/**
	 * Order matters: loadCacheData matches cached entries to nodes by index, so the constant data
	 * must load in the same order the cache was written.
	 */
	List<NameNode> _nodes;
	List<Config> _configs;
	/**
	 * Indexed by variant group id, with 0 meaning no group, and sized max id + 1 by
	 * setupVariantGroupLastPicks. A group is blocked while its entry exceeds _pickCounter -
	 * PICKS_BEFORE_VARIANT_REPEAT: picked at counter 50, it stays blocked until the counter passes
	 * 250.
	 */
	List<Integer> _variantGroupLastPicks = new ArrayList<Integer>();//for each variant group store the pick counter of its last pick
	/**
	 * Incremented once per successful pickName and saved in the cache file.
	 */
	int _pickCounter;
	Config _currentConfig;

	static NameGenerator _instance;

	/**
	 * Guards replacing _nameSelectorData and also pickNode, which zeroes entries in the selector's
	 * weight lists while picking.
	 */
	private final Object _nameSelectorLock = new Object();
	private NameSelectorData _nameSelectorData;//contains data on which names to pick and the associated weights

	int CONST_FILE_VERSION = 10;
	int CACHE_FILE_VERSION = 17;
	/**
	 * Number of picks for which a variant group stays excluded after one of its names is picked.
	 */
	int PICKS_BEFORE_VARIANT_REPEAT = 200;

	//Learner threading code
	volatile boolean _exitRequest = false;
	private Thread _learningThread;
	/**
	 * Set by pickName and cleared by the learner before it rebuilds, so a pick made during a
	 * rebuild triggers one more pass.
	 */
	volatile boolean _newLearnerRequested;
	private ReentrantLock _wakeLearnerThreadLock;
	private Condition _wakeLearnerThreadSignal;

	String _location;

	/**
	 * Saved in the cache file; when true the initial selector keeps the restored node weights
	 * instead of recomputing them from the config.
	 */
	boolean _hasBeenInitialyWeighted;

	/**
	 * True once loadConstantData has read the config list.
	 */
	public boolean constantDataLoaded()
	{
		return _configs != null;
	}

	public boolean NeedsSaving()
	{
		return _needsSaving;
	}

	/**
	 * close joins the learner thread and clears _instance before the new object replaces it.
	 */
	public static void reset()
	{
		if (_instance != null)
		{
			_instance.close();
		}
		_instance = new NameGenerator();
	}

	/**
	 * No-op when the location is unchanged, the first call compared against "NotSet". The first
	 * config whose location list is empty or contains the location, ignoring case, wins, so a
	 * config with no locations matches any location that reaches it.
	 */
	public void setConfig(String location)
	{
		if (!_location.equals(location))
		{
			_location = location;
			for (int i = 0; i < _configs.size(); ++i)
			{
				Config config = _configs.get(i);
				List<String> locations = config.getLocations();

				if (locations.size() > 0)
				{
					boolean found = false;
					for (int j = 0; j < locations.size(); ++j)
					{
						if (location.compareToIgnoreCase(locations.get(j)) == 0)
						{
							found = true;
							break;
						}
					}
					if (!found)
					{
						continue;
					}
				}

				_currentConfig = config;
				break;
			}

			Utils.Assert(_currentConfig != null, "No config found");

			if (_currentConfig != null)
			{
				List<String> locations = _currentConfig.getLocations();
				if (locations.size() > 0)
				{
					Log.i("NameID", "Found Config Location " + locations.get(0));
				}

				// The config is reset and then given every node; setNodesWeightsToConfig later
				// reads each node's ConfigWeightNode.
				_currentConfig.reset();

				//add nodes to config
				for (int i = 0; i < _nodes.size(); ++i)
				{
					_currentConfig.asignNode(_nodes.get(i));
				}

				// The selector must exist before the thread starts and before the first pick,
				// because pickNode reads _nameSelectorData with no null check.
				if (_learningThread == null)
				{
					setupInitalNameSelector();

					_learningThread = new Thread()
					{
						@Override
						public void run()
						{
							learningThreadProc();
						}
					};
					_learningThread.start();
				}

				// Sized after the nodes are known so every variant group id has a slot.
				setupVariantGroupLastPicks();

				_needsSaving = true;
			}
		}
	}

	/**
	 * Builds the first selector synchronously without learner scores, only when none exists; the
	 * assertion requires that the learner thread has not started, which is why the assignment
	 * needs no lock.
	 */
	void setupInitalNameSelector()
	{
		Utils.Assert(_learningThread == null, "learning thread should be null");

		if (_nameSelectorData == null)
		{
			//calculate initial input for genius (mirrors learnerThread code)
			NameSelectorData newNameSelector = new NameSelectorData();

			//pick the nodes for genius
			for (int i = 0; i < _nodes.size(); ++i)
			{
				NameNode nameNode = _nodes.get(i);
				//skip voted names
				if (!nameNode.hasVoted())
				{
					newNameSelector.genders[nameNode.getGenderAsInt()].selectableNodes.add(nameNode);
				}
			}

			for (int g = 0; g < 2; ++g)
			{
				NameSelectorSingleGender gender = newNameSelector.genders[g];

				List<NameNode> selectableNodes = gender.selectableNodes;

				// Skipped when cached weights were restored, so those weights are not overwritten.
				if (!_hasBeenInitialyWeighted)
				{
					//work out weights for each node based on config node percentages/counts
					setNodesWeightsToConfig(selectableNodes);
				}

				gender.nodeWeights = new ArrayList<Float>(selectableNodes.size());
				for (int i = 0; i < selectableNodes.size(); ++i)
				{
					gender.nodeWeights.add(selectableNodes.get(i).getWeight());
				}

				// pickNode recomputes the total itself, so this value is not read during picking.
				gender.totalNodeWeights = 1.0;
				newNameSelector.maxScore = 0.5f;//give it a score so it can be displayed (50%)
			}
			_hasBeenInitialyWeighted = true;

			_nameSelectorData = newNameSelector;
		}
	}

	/**
	 * Splits each config weight evenly across the nodes sharing its ConfigWeightNode: a weight of
	 * 0.3 over 150 nodes gives each node 0.002.
	 */
	void setNodesWeightsToConfig(List<NameNode> nodes)
	{
		for (int i = 0; i < nodes.size(); ++i)
		{
			NameNode node = nodes.get(i);
			ConfigWeightNode weightNode = node.getConfigWeightNode();
			node.setWeight(weightNode.getWeight() / weightNode.getNodeCount());
		}
	}

	/**
	 * Returns 0.5 until a selector exists, matching the score the initial selector reports.
	 */
	public float getMaxScore()
	{
		synchronized (_nameSelectorLock)
		{
			if (null == _nameSelectorData)
			{
				return 0.5f;
			}
			else
			{
				return _nameSelectorData.maxScore;
			}
		}
	}

	void learningThreadProc()
	{
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY - 1);//run this thread at priority lower than normal

		// Waits for a pick or close request, rebuilds the selector from current node state, then
		// loops; the exit flag is re-checked after each wake.
		while (!_exitRequest)
		{
			_wakeLearnerThreadLock.lock();
			try
			{
				// A signal sent before this thread waits is not kept, so a pending request or exit
				// is checked under the lock first.
				if (!_exitRequest && !_newLearnerRequested)
				{
					_wakeLearnerThreadSignal.await();
				}
			}
			catch (InterruptedException e)
			{
			}
			_wakeLearnerThreadLock.unlock();

			if (_exitRequest)
			{
				break;
			}

			if (_newLearnerRequested)
			{
				_newLearnerRequested = false;

				//pick the nodes for genius
				List<NameNode> learningNodes = new ArrayList<NameNode>();

				NameSelectorData newNameSelector = new NameSelectorData();

				// Reads _nodes, _variantGroupLastPicks and _pickCounter without _nameSelectorLock
				// while pickName may update them.
				for (int i = 0; i < _nodes.size(); ++i)
				{
					NameNode nameNode = _nodes.get(i);
					if (nameNode.hasVoted())
					{
						learningNodes.add(nameNode);//only give it voted names to compute output score
					}
					else
					{
						boolean skipNode = false;

						//skip recently picked variant nodes
						int variantID = nameNode.getVariantGroupID();
						// Uses the same cutoff as pickNode, so a recently picked variant group
						// drops out of the new selector entirely.
						if (variantID > 0 && _variantGroupLastPicks.get(variantID) > _pickCounter - PICKS_BEFORE_VARIANT_REPEAT)
						{
							skipNode = true;
						}

						if (!skipNode)
						{
							newNameSelector.genders[nameNode.getGenderAsInt()].selectableNodes.add(nameNode);
						}
					}
				}

				// Built only from voted nodes; the unvoted selectable nodes are then scored
				// against it.
				RandomForest learner = new RandomForest(learningNodes);

				float maxScore = 0.0f;

				for (int g = 0; g < 2; ++g)
				{
					NameSelectorSingleGender gender = newNameSelector.genders[g];

					List<NameNode> selectableNodes = gender.selectableNodes;

					//calculate weighting for each selectableNode (score and other weighting)
					for (int i = 0; i < selectableNodes.size(); ++i)
					{
						NameNode node = selectableNodes.get(i);

						// The score is stored on the node because weightByPopularityBins bins
						// nodes by it.
						float score = learner.getScore(node);
						node.setScore(score);

						maxScore = Math.max(maxScore, score);
					}

					//work out weights for each node based on config node percentages/counts
					setNodesWeightsToConfig(selectableNodes);
					// Resized to match the node list; the loop below overwrites every slot, so the
					// null padding never reaches pickNode.
					Utils.resize(gender.nodeWeights, selectableNodes.size(), null);

					gender.totalNodeWeights = 1.0;

					// Applied after the config weights so the bin bias multiplies them rather than
					// being replaced.
					weightByPopularityBins(selectableNodes);

					for (int i = 0; i < selectableNodes.size(); ++i)
					{
						NameNode node = selectableNodes.get(i);
						final int variantID = node.getVariantGroupID();
						if (node.hasVoted() || (variantID > 0 && _variantGroupLastPicks.get(variantID) > _pickCounter - PICKS_BEFORE_VARIANT_REPEAT))
						{
							gender.nodeWeights.set(i, 0.0f);
						}
						else
						{
							gender.nodeWeights.set(i, node.getWeight());
						}
					}
				}

				newNameSelector.maxScore = maxScore;

				//swap it with thread data
				synchronized (_nameSelectorLock)
				{
					_nameSelectorData = newNameSelector;
				}

				Log.i(TAG, "Updated Learner thread " + learningNodes.size() + " Names");
			}
		}
	}

	/**
	 * True if the name sits within the cutoff of any listed country ranking; a rank of 0 or less
	 * counts as unranked. A name missing from the database yields false.
	 */
	private boolean isTopRanking(NameNode node)
	{
		boolean topRanking = false;

		BabySpelling bs = DataSource.findBabySpelling(node.getName(), node.getGender() == Gender.MALE ? "M" : "F");

		if (null == bs)
		{
			Log.e(TAG, "Name " + node.getName() + " was not found in database");
		}
		else
		{
			topRanking = (bs.ukRank > 0 && bs.ukRank <= 3500)
					|| ((bs.usRank > 0 && bs.usRank <= 3500))
					|| ((bs.franceRank > 0 && bs.franceRank <= 150))
					|| ((bs.germanRank > 0 && bs.germanRank <= 150))
					|| ((bs.canadaRank > 0 && bs.canadaRank <= 75))
					|| ((bs.australiaRank > 0 && bs.australiaRank <= 75))
					|| ((bs.dutchRank > 0 && bs.dutchRank <= 40))
					|| ((bs.hispanicRank > 0 && bs.hispanicRank <= 40))
					|| ((bs.swedishRank > 0 && bs.swedishRank <= 40))
					|| ((bs.spanishRank > 0 && bs.spanishRank <= 40))
					|| ((bs.italianRank > 0 && bs.italianRank <= 40))
					|| ((bs.turkishRank > 0 && bs.turkishRank <= 20))
					|| ((bs.russianRank > 0 && bs.russianRank <= 20));
		}

		return topRanking;
	}

	/**
	 * selectableNodes and nodeWeights are parallel lists sharing indices.
	 */
	class NameSelectorSingleGender
	{
		double totalNodeWeights;
		List<NameNode> selectableNodes = new ArrayList<NameNode>();
		List<Float> nodeWeights = new ArrayList<Float>();
	}

	/**
	 * genders is indexed by the node's gender int and by Gender.ordinal, so both must map to 0 and
	 * 1 the same way.
	 */
	class NameSelectorData
	{
		NameSelectorData()
		{
			genders[0] = new NameSelectorSingleGender();
			genders[1] = new NameSelectorSingleGender();
		}

		NameSelectorSingleGender genders[] = new NameSelectorSingleGender[2];
		float maxScore;
	}

	//singleton code
	public static boolean hasInstance()
	{
		return _instance != null;
	}

	/**
	 * Creates the instance lazily without synchronization.
	 */
	public static NameGenerator getInstance()
	{
		if (_instance == null)
		{
			_instance = new NameGenerator();
		}
		return _instance;
	}

	private NameGenerator()
	{
		_instance = this;

		_nodeLookup = new TreeMap<LookupKey, NameNode>();
		_currentConfig = null;
		_newLearnerRequested = false;
		_nameSelectorData = null;
		_learningThread = null;
		_location = "NotSet";
		_hasBeenInitialyWeighted = false;

		_wakeLearnerThreadLock = new ReentrantLock();
		_wakeLearnerThreadSignal = _wakeLearnerThreadLock.newCondition();
	}

	/**
	 * Finds a node only if Gender.ordinal matches the getGenderAsInt value used when the lookup
	 * was filled.
	 */
	public NameNode getNode(String name, Gender gender)
	{
		LookupKey key = new LookupKey();
		key.name = name;
		key.gender = gender.ordinal();

		return _nodeLookup.get(key);
	}

	/**
	 * Returns null when no nodes are loaded or no config is set; otherwise picks, records the pick
	 * and wakes the learner.
	 */
	public NameNode pickName(Gender gender, float measuredHoldTime)
	{
		NameNode result = null;
		if (_nodes != null && _nodes.size() >= 1 && _currentConfig != null)
		{
			assert (_learningThread != null);

			Utils.getTime();

			// pickNode writes zeros into the shared weight list, so it must not overlap a selector
			// swap.
			synchronized (_nameSelectorLock)//make sure the learner thread is not writing to it here
			{
				result = pickNode(gender, measuredHoldTime);

				//update count within config file
				result.getConfigWeightNode().addObservedWeight();
			}

			//if this node has a variant group id, record the pick counter for its group
			int variantID = result.getVariantGroupID();
			if (variantID > 0)
			{
				// Blocks this variant group for the next PICKS_BEFORE_VARIANT_REPEAT picks in both
				// pickNode and the learner.
				_variantGroupLastPicks.set(variantID, _pickCounter);
			}

			_needsSaving = true;

			++_pickCounter;

			//signal _learningThread to recalculate
			_wakeLearnerThreadLock.lock();
			_newLearnerRequested = true;
			_wakeLearnerThreadSignal.signal();
			_wakeLearnerThreadLock.unlock();
		}

		return result;
	}

	/**
	 * Puts each node into one of five bins by floor(score * 5), capped at 4 so a score of 1.0
	 * lands in bin 4, then divides each weight by its bin total and multiplies by 2^bin. Each
	 * non-empty bin therefore totals 2^bin: bin-0 weights 1 and 3 become 0.25 and 0.75, and a lone
	 * bin-4 weight of 2 becomes 16.
	 */
	void weightByPopularityBins(List<NameNode> selectableNodes)
	{
		//make popularity bins
		int BINCOUNT = 5;
		float bins[] = new float[BINCOUNT];
		for (int i = 0; i < BINCOUNT; ++i)
		{
			bins[i] = 0;
		}

		for (int i = 0; i < selectableNodes.size(); ++i)
		{
			int binIndex = Math.min(BINCOUNT - 1, (int) Math.floor(selectableNodes.get(i).getScore() * (float) BINCOUNT));
			bins[binIndex] = bins[binIndex] + selectableNodes.get(i).getWeight();
		}

		for (int i = 0; i < selectableNodes.size(); ++i)
		{
			int binIndex = Math.min(BINCOUNT - 1, (int) Math.floor(selectableNodes.get(i).getScore() * (float) BINCOUNT));
			double w = selectableNodes.get(i).getWeight();
			w *= Math.pow(2.0, binIndex);
			selectableNodes.get(i).setWeight((float) (w / bins[binIndex]));//higher bins get a heavier bias
		}
	}

	/**
	 * Divides each weight by the sum so they total 1: weights 1 and 3 become 0.25 and 0.75.
	 */
	void normaliseWeights(List<NameNode> selectableNodes)
	{
		double totalWeight = 0;
		for (int i = 0; i < selectableNodes.size(); ++i)
		{
			totalWeight += selectableNodes.get(i).getWeight();
		}

		for (int i = 0; i < selectableNodes.size(); ++i)
		{
			selectableNodes.get(i).setWeight((float) (selectableNodes.get(i).getWeight() / totalWeight));
		}
	}

	/**
	 * Uniform pick from the gender's selectable nodes, or from all nodes when that list is empty;
	 * the loop redraws until the node's gender matches, which the full list needs.
	 */
	NameNode pickRandomName(Gender gender)
	{
		List<NameNode> selectableNodes = _nameSelectorData.genders[gender.ordinal()].selectableNodes;
		if (selectableNodes.size() == 0)
		{
			Log.w(TAG, "Ran out of possible names for Genius AI");
			selectableNodes = _nodes;//choose from all possible nodes
		}
		NameNode result;
		do
		{
			int resultIndex = Utils.RandomInt(0, selectableNodes.size());//just return random nodes

			result = selectableNodes.get(resultIndex);
		}
		while (result.getGender() != gender);

		return result;
	}

	/**
	 * Roulette selection over the nonzero weights, each raised to inverseWeight. A hold time of 1
	 * or less gives exponent 1; a hold time of 3 gives 0.5, so weights 0.04 and 0.01 become 0.2
	 * and 0.1, flattening a 4:1 ratio to 2:1.
	 */
	NameNode pickNode(Gender gender, float measuredHoldTime)
	{
		final NameSelectorSingleGender nameSelectorEntry = _nameSelectorData.genders[gender.ordinal()];
		List<NameNode> selectableNodes = nameSelectorEntry.selectableNodes;
		List<Float> nodeWeights = nameSelectorEntry.nodeWeights;

		int resultIndex = -1;//ref selector in list of nodes
		NameNode result;

		if (selectableNodes.size() == 0)
		{
			Log.w(TAG, "No selectable nodes were found when picking nodes");

			result = pickRandomName(gender);
		}
		else
		{
			double totalWeight = 0;
			float inverseWeight = 1.0f / Math.max((1.0f + measuredHoldTime) / 2.0f, 1.0f);
			int pickThreshold = _pickCounter - PICKS_BEFORE_VARIANT_REPEAT;

			for (int i = 0; i < selectableNodes.size(); ++i)
			{
				NameNode node = selectableNodes.get(i);

				float nodeWeight = nodeWeights.get(i);

				// Zeroed entries are skipped in both passes, so the two passes agree on which
				// nodes compete.
				if (nodeWeight == 0.0f)
				{
					continue;
				}

				//remove weight from names which have a votes (i.e. have been used before)
				if (node.hasVoted())
				{
					nodeWeights.set(i, 0.0f);
					continue;
				}

				//remove weight from names which are of the same variant group as a recently picked name
				int variantID = node.getVariantGroupID();
				if (variantID > 0 && _variantGroupLastPicks.get(variantID) > pickThreshold)
				{
					nodeWeights.set(i, 0.0f);
					continue;
				}

				double w = Math.pow(nodeWeight, inverseWeight);
				totalWeight += w;
			} //for

			Log.i(TAG, "Total weight: " + totalWeight);

			if (totalWeight != 0.0)
			{
				// The selector falls in 0 to the total; subtracting powered weights in order, the
				// node that takes it below zero wins. With values 0.2 and 0.1 and a selector of
				// 0.25, the result is 0.05 then -0.05, so index 1 wins.
				double selector = Utils.RandomFloat(0, (float) totalWeight);
				for (int i = 0; i < selectableNodes.size(); ++i)
				{
					float nodeWeightValue = nodeWeights.get(i);
					if (nodeWeightValue == 0.0f)
					{
						continue;
					}

					double nodeValue = Math.pow(nodeWeightValue, inverseWeight);

					selector = selector - nodeValue;

					if (selector < 0)
					{
						resultIndex = i;
						break;
					}
				}

				//we didn't find a value to choose
				if (resultIndex < 0)
				{
					result = pickRandomName(gender);
				}
				else
				{
					result = selectableNodes.get(resultIndex);

					String s = "Returning value " + resultIndex + " which corresponds to " + result.getName() + " which has weight " + nodeWeights.get(resultIndex) + " and has" + (result.hasVoted() ? "" : "n't") + " voted.";
					Log.i(TAG, s);

					//remove node from selection bias
					nodeWeights.set(resultIndex, 0.0f);
				}
			}
			else
			{
				Log.w(TAG, "No selectable nodes were found (weight 0) when picking nodes");

				result = pickRandomName(gender);
			}
		} //else

		return result;
	}

	/**
	 * Writes nodes passing isTopRanking plus all configs to filename, and the remaining nodes,
	 * without configs, to paidFileName; one serializer is reused for both files.
	 */
	public void saveConstantData(String filename, String paidFileName)
	{
		BinarySerializer serializer = new BinarySerializer();
		//serialize data to binaryfile
		List<NameNode> output = new ArrayList<NameNode>();
		List<NameNode> badOutput = new ArrayList<NameNode>();
		for (NameNode node : _nodes)
		{
			if (isTopRanking(node))
			{
				output.add(node);
			}
			else
			{
				badOutput.add(node);
			}
		}

		try
		{
			serializer.startWriting(filename, CONST_FILE_VERSION);

			serializer.write(output.size());

			for (NameNode node : output)
			{
				node.serialize(serializer);
			}

			serializer.write(_configs.size());

			for (Config config : _configs)
			{
				config.serialize(serializer);
			}

			serializer.close();

			//write the remaining names to the second file
			serializer.startWriting(paidFileName, CONST_FILE_VERSION);

			serializer.write(badOutput.size());

			for (NameNode node : badOutput)
			{
				node.serialize(serializer);
			}

			Log.i(TAG, "Successfully saved constant data");
		}
		catch (IOException e)
		{
			Log.e(TAG, "Error writing to constants file", e);
		}
		finally
		{
			serializer.close();
		}
	}

	/**
	 * Reads node count, the weighted flag, per-node cache data, the variant pick list and the pick
	 * counter, the same layout saveCacheData writes. Extra cached nodes are read into throwaway
	 * nodes to keep the stream aligned; nodes beyond the cached count keep their loaded state.
	 */
	public boolean loadCacheData(String filename)
	{
		BinarySerializer serializer = new BinarySerializer();

		boolean succeeded = false;

		try
		{
			if (!serializer.startReading(filename, CACHE_FILE_VERSION))
			{
				Log.e(TAG, "Node cache not found");
			}
			else
			{
				int cachedNodeCount = serializer.readInt();
				if (cachedNodeCount <= 0)
				{
					Log.e(TAG, "Cached data is invalid");
				}
				else
				{
					if (_nodes.size() != cachedNodeCount)
					{
						Log.w(TAG, "Serialized node data size does not match local set " + _nodes.size() + ", " + cachedNodeCount);
					}

					//read in cached data for nodes
					_hasBeenInitialyWeighted = serializer.readBool();

					int count = Math.min(cachedNodeCount, _nodes.size());

					for (int i = 0; i < count; ++i)
					{
						NameNode node = _nodes.get(i);

						node.serializeCacheData(serializer);

						// Stored pick values read below overwrite these slots for every index the
						// file covers.
						if (node.hasVoted() && node.getVariantGroupID() > 0)
						{
							_variantGroupLastPicks.set(node.getVariantGroupID(), 0);
						}
					}
					for (int i = 0; i < cachedNodeCount - count; ++i)
					{
						NameNode node = new NameNode();
						node.serializeCacheData(serializer);
					}
					cachedNodeCount = serializer.readInt();
					if (_variantGroupLastPicks.size() != cachedNodeCount)
					{
						Log.w(TAG, "Serialized variant set does not match local set");
					}
					count = Math.min(_variantGroupLastPicks.size(), cachedNodeCount);
					for (int i = 0; i < count; ++i)
					{
						_variantGroupLastPicks.set(i, serializer.readInt());
					}
					for (int i = 0; i < cachedNodeCount - count; ++i)
					{
						serializer.readInt();
					}

					// Restored last so variant cutoffs resume relative to the saved counter.
					_pickCounter = serializer.readInt();

					succeeded = true;
				}
			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Loading from cache failed with error ", e);
		}
		finally
		{
			serializer.close();
		}

		return succeeded;
	}

	/**
	 * Writes the layout loadCacheData expects; all nodes are written in list order.
	 */
	public void saveCacheData(String filename)
	{
		BinarySerializer serializer = new BinarySerializer();
		serializer.startWriting(filename, CACHE_FILE_VERSION);
		try
		{
			serializer.write(_nodes.size());

			serializer.write(_hasBeenInitialyWeighted);

			for (NameNode node : _nodes)
			{
				node.serializeCacheData(serializer);
			}
			serializer.write(_variantGroupLastPicks.size());
			for (int i = 0; i < _variantGroupLastPicks.size(); ++i)
			{
				serializer.write(_variantGroupLastPicks.get(i).intValue());
			}
			serializer.write(_pickCounter);
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot save cache data", e);
		}
		finally
		{
			serializer.close();
		}

		_needsSaving = false;
	}

	/**
	 * Each node is added to both structures; a repeated name and gender pair adds a second node to
	 * _nodes but replaces the lookup entry, so the lookup can hold fewer entries.
	 */
	private void loadNodesList(BinarySerializer serializer, int nodeCount) throws IOException
	{
		for (int i = 0; i < nodeCount; ++i)
		{
			NameNode node = new NameNode(serializer);
			LookupKey key = new LookupKey();
			key.name = node.getName();
			key.gender = node.getGenderAsInt();
			_nodes.add(node);
			_nodeLookup.put(key, node);
		}
	}

	/**
	 * Reads nodes and configs from the app's assets in the order saveConstantData writes the first
	 * file, then sizes the variant pick list.
	 */
	public void loadConstantData(Context context, String filename, String paidFilename)
	{
		BinarySerializer serializer = new BinarySerializer();
		try
		{
			InputStream is = context.getAssets().open(filename);

			if (!serializer.startReading(is, CONST_FILE_VERSION - 2))
			{
				Utils.Assert(false, "Cannot load name finder data");
			}
			else
			{
				int nodeCount = serializer.readInt();

				Log.d(TAG, "Nodecount: " + nodeCount);

				_nodes = new ArrayList<NameNode>(nodeCount);

				loadNodesList(serializer, nodeCount);

				int configCount = serializer.readInt();

				_configs = new ArrayList<Config>(configCount);

				for (int i = 0; i < configCount; ++i)
				{
					_configs.add(new Config(serializer));
				}

				setupVariantGroupLastPicks();

				Log.i(TAG, "Input size for Genius AI: " + _nodeLookup.size());

				DataSource.generateSimilarRalriMex(_nodes);

			}
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot load name finder data", e);
		}
		finally
		{
			serializer.close();
		}
	}

	/**
	 * With a largest group id of 7 the list gets 8 slots; new slots get Integer.MIN_VALUE, which
	 * is below the cutoff _pickCounter - 200 for any counter of 0 or more, so no group starts
	 * blocked.
	 */
	void setupVariantGroupLastPicks()
	{
		//setup variant group list of last choice
		int maxVariantGroupID = 0;//note group id 0 is for nodes with no id
		for (int i = 0; i < _nodes.size(); ++i)
		{
			maxVariantGroupID = Math.max(maxVariantGroupID, _nodes.get(i).getVariantGroupID());
		}
		int minValue = Integer.MIN_VALUE;
		Utils.resize(_variantGroupLastPicks, maxVariantGroupID + 1, minValue);
	}

	/**
	 * Sets the exit flag and signals under the lock so a waiting learner wakes and leaves its
	 * loop; joining is skipped when no thread was started.
	 */
	void close()
	{
		_wakeLearnerThreadLock.lock();
		_exitRequest = true;
		_newLearnerRequested = false;
		_wakeLearnerThreadSignal.signal();
		_wakeLearnerThreadLock.unlock();

		if (_learningThread != null)
		{
			try
			{
				_learningThread.join();
			}
			catch (InterruptedException e)
			{
				Utils.Assert(false, "Cannot close learning thread");
			}
		}
		_instance = null;
	}

	/**
	 * TreeMap orders and matches keys only through compareTo: by name, then by gender int.
	 */
	class LookupKey implements Comparable<LookupKey>
	{
		String name;
		int gender;

		public int compareTo(LookupKey rhs)
		{
			int res = name.compareTo(rhs.name);
			if (res == 0)
			{
				res = Utils.compare(gender, rhs.gender);
			}
			return res;
		}
	}
}
