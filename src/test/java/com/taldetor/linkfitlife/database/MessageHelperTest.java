package com.taldetor.linkfitlife.database;

import static org.junit.Assert.assertEquals;

import com.taldetor.linkfitlife.LinkfitLifeApp;
import com.taldetor.linkfitlife.bean.SysMsg;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message table behind push messages: unread count, paging and the read mark. */
@RunWith(RobolectricTestRunner.class)
public class MessageHelperTest {

    private static SysMsg msg(String userid, long createtime, String title) {
        SysMsg m = new SysMsg();
        m.setUserid(userid);
        m.setCreatetime(createtime);
        m.setType(3);
        m.setTitle(title);
        return m;
    }

    @Test
    public void pagesTheUsersAndBroadcastMessagesNewestFirst() {
        LinkfitLifeApp.getInstance().writeUserid("13800000001");
        MessageHelper helper = new MessageHelper(LinkfitLifeApp.getInstance());
        helper.insert(msg("13800000001", 100, "mine old"));
        helper.insert(msg("0", 200, "everyone"));
        helper.insert(msg("13900000002", 300, "someone else's"));
        helper.insert(msg("13800000001", 400, "mine new"));

        assertEquals(3, helper.countUnread());
        assertEquals(2, helper.getPageCount(2));
        List<SysMsg> first = helper.loadPage(1, 2);
        assertEquals("mine new", first.get(0).getTitle());
        assertEquals("everyone", first.get(1).getTitle());
        List<SysMsg> second = helper.loadPage(2, 2);
        assertEquals(1, second.size());
        assertEquals("mine old", second.get(0).getTitle());

        second.get(0).setStatus(1);
        helper.update(second.get(0));
        assertEquals(2, helper.countUnread());
    }
}
