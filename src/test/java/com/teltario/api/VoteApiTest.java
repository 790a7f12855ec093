/*
 * Votes in a questionnaire as a fresh member: the ballot lists four items with voting open, a vote
 * for three choices fails, a vote for one succeeds, and a second vote by the same member fails.
 * After voting the member sees isVoteEnd as 1 together with the counts, and a vote by another
 * member raises the fourth item's count by one.
 */
package com.teltario.api;

import static org.junit.Assert.assertEquals;

import com.teltario.ia.asusapp.MyGlobalVars;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VoteApiTest {

	@Test
	public void aMemberVotesOnceWithinTheLimitAndThenSeesTheResults() throws Exception {
		StandInServer.ensureStarted();
		String member = "vote" + System.nanoTime();
		ArrayList<HashMap<String, String>> ballot = MyGlobalVars.Api.getQuestionnairesNew(member);
		assertEquals("0", ballot.get(0).get("isVoteEnd"));
		assertEquals(4, ballot.size());
		// Choices are joined with a leading comma; three at once go over the limit.
		assertEquals("Fail", MyGlobalVars.Api.voteToServer(member, ",71,72,73"));
		assertEquals("Success", MyGlobalVars.Api.voteToServer(member, "," + ballot.get(3).get("QuestionnairesItemId")));
		// The member has already voted, so even a single choice is refused.
		assertEquals("Fail", MyGlobalVars.Api.voteToServer(member, ",71"));

		ArrayList<HashMap<String, String>> results = MyGlobalVars.Api.getQuestionnairesNew(member);
		assertEquals("1", results.get(0).get("isVoteEnd"));
		int before = Integer.parseInt(results.get(3).get("Count"));
		// A second member id votes for 74, which must be the fourth item for its count to rise by
		// one.
		MyGlobalVars.Api.voteToServer(member + "b", ",74");
		assertEquals(before + 1, Integer.parseInt(MyGlobalVars.Api.getQuestionnairesNew(member).get(3).get("Count")));
	}
}
