/*
 * Calls HttpRequester's static requests against the test server that StandInTest provides, reading
 * each reply or failure from a Result. Cookies are held inside HttpRequester, so a login's session
 * is sent on the requests that follow it in the same test. The tests cover a login and its
 * refusal, paging, a posted comment read back, the request limit, failure without a network, and
 * two reply shapes read directly with Gson.
 */
package com.telraren.eitvcloudapi.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.telraren.eitvcloudapi.model.ChannelInfoList;
import com.telraren.eitvcloudapi.model.Media;
import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.exceptions.NoConnectivityException;
import com.telraren.eitvcloudapi.network.exceptions.TooManyRequestsException;
import com.telraren.eitvcloudapi.network.responses.CommentMediaResponse;
import com.telraren.eitvcloudapi.network.responses.DefaultStatusResponse;
import com.telraren.eitvcloudapi.network.responses.IuguTokenResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInTest;

public class HttpRequesterTest extends StandInTest {

    @Test
    public void loadsTheInstance() {
        Result result = new Result();
        HttpRequester.requestInstanceInfo(result);
        // body() gives the parsed reply, here an Instance.
        assertEquals("pt", ((Instance) result.body()).instanceInfo.language);
    }

    @Test
    public void loginKeepsTheSessionCookieForLaterRequests() {
        Result login = new Result();
        HttpRequester.login(login, "maria@centuryplay.test", "senha123");
        assertTrue(login.await().response.isSuccessful());
        // A cookie is kept after a successful login; the wrong-password test checks that a refused
        // one leaves none.
        assertTrue(HttpRequester.haveCookies());
        assertTrue(HttpRequester.getCookies().startsWith("_eitv_session="));

        Result user = new Result();
        HttpRequester.requestUser(user);
        // The user request succeeds with the session cookie kept from the login above.
        assertEquals("u1", ((User) user.body()).userInfo.id);
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheServersMessage() {
        Result login = new Result();
        HttpRequester.login(login, "maria@centuryplay.test", "errada");
        assertFalse(login.await().response.isSuccessful());
        assertFalse(HttpRequester.haveCookies());
        // both parsers read the same error body
        HttpRequester.parsePaymentError(login.response);
        DefaultStatusResponse error = HttpRequester.parseDefaultError(login.response);
        assertEquals("false", error.status);
        // Only non-emptiness is checked, since the wording is the server's.
        assertFalse(error.message.isEmpty());
    }

    @Test
    public void theSecondPageOfAListDiffersFromTheFirst() {
        Result page1 = new Result();
        Result page2 = new Result();
        HttpRequester.requestChannelList(page1, 1);
        HttpRequester.requestChannelList(page2, 2);
        ChannelInfoList first = (ChannelInfoList) page1.body();
        ChannelInfoList second = (ChannelInfoList) page2.body();
        // pagination.last is false on page 1 and true on page 2, so this channel list has exactly
        // two pages.
        assertFalse(first.pagination.last);
        assertTrue(second.pagination.last);
        // Different first ids show the page number reaches the server.
        assertNotEquals(first.list.get(0).id, second.list.get(0).id);
    }

    @Test
    public void aPostedCommentIsReadBack() {
        Result login = new Result();
        HttpRequester.login(login, "maria@centuryplay.test", "senha123");
        login.await();
        Result post = new Result();
        // The comment needs the session, hence the await on the login just above; the last
        // argument is an empty string.
        HttpRequester.commentMedia(post, "videos", "v1", "Muito bom!", "");
        assertTrue(post.await().response.isSuccessful());

        Result media = new Result();
        HttpRequester.requestMedia(media, "videos", "v1", 1, false, false);
        Media video = (Media) media.body();
        // The id in the post's reply must be the first comment of the media read back, so the
        // newest comment comes first.
        assertEquals(((CommentMediaResponse) post.response.body()).comment_id, video.comments.getFirst().id);
    }

    @Test
    public void tooManyRequestsFailWithItsOwnException() {
        // With a limit of one, the server refuses the second request; the first is awaited so the
        // two cannot overlap.
        server.setRequestLimit(1);
        Result first = new Result();
        Result second = new Result();
        HttpRequester.requestInstanceInfo(first);
        first.await();
        HttpRequester.requestInstanceInfo(second);
        // The refusal arrives as a TooManyRequestsException failure, not as an unsuccessful
        // response.
        assertTrue(second.await().failure instanceof TooManyRequestsException);
    }

    @Test
    public void offlineRequestsFailWithNoConnectivity() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the connectivity check fail.
        shadowOf(manager).setActiveNetworkInfo(null);
        Result result = new Result();
        HttpRequester.requestInstanceInfo(result);
        assertTrue(result.await().failure instanceof NoConnectivityException);
        // No request reached the server, so the check runs before anything is sent.
        assertTrue(server.requests().isEmpty());
    }

    /** Replies of other shapes: a gateway's errors per field, a message with no status */
    @Test
    public void repliesOfOtherShapesAreRead() {
        // The gateway's errors object lists messages per field; the registered
        // ErrorStateDeserializer puts the "number" field's list into numberList.
        IuguTokenResponse iugu = new GsonBuilder().registerTypeAdapter(IuguTokenResponse.class, new IuguTokenResponse.ErrorStateDeserializer())
                .create().fromJson("{\"errors\": {\"number\": [\"is not valid\"]}}", IuguTokenResponse.class);
        assertEquals(List.of("is not valid"), iugu.numberList);
        // A body with only "error" and no status reads as not successful.
        assertFalse(new Gson().fromJson("{\"error\": \"not found\"}", DefaultStatusResponse.class).isSuccessful());
    }
}
