/*
 * Plays MIDI sounds described by rows of a byte table, with one Player slot per row. The
 * constructor loads the rows marked for preloading. play maps a resource ID to a row, stops rows
 * of equal or lower priority, then loads and starts that row's player. startPlayer will not start
 * anything while the player recorded in playingIndex is still playing, and it empties the slot of
 * a non-looping row right after starting it. playerUpdate, the listener of every loaded player,
 * stops a player at end of media and closes it once no slot refers to it.
 */
import com.siemens.mp.media.Manager;
import com.siemens.mp.media.Player;
import com.siemens.mp.media.PlayerListener;

public class SoundManager implements PlayerListener {
    // 重要数据表
    // 资源ID，序号，是否预加载(1,预载，0非预载)，是否循环(1，循环,0非循环)，类型(MIDI音乐等),重复播放次数,音量,是否允许重复,优先级
    private byte soundTable[][] = new byte[][]
            {
                    {0, 0, 1, 0, 5, 0, 0, 0, 0},
                    {1, 1, 0, 1, 5, 0, 0, 0, 0},
                    {2, 2, 0, 1, 5, 0, 0, 0, 0},
                    {3, 3, 0, 1, 5, 0, 0, 0, 0},
                    {4, 4, 0, 1, 5, 0, 0, 0, 0},
                    {5, 5, 0, 0, 5, 0, 0, 0, 0},
                    {6, 6, 0, 1, 5, 0, 0, 0, 0},
                    {7, 7, 0, 1, 5, 0, 0, 0, 0},
                    {8, 8, 0, 1, 5, 0, 0, 0, 0},
                    {9, 9, 0, 1, 5, 0, 0, 0, 0},
                    {10, 10, 0, 1, 5, 0, 0, 0, 0},
                    {11, 11, 0, 1, 5, 0, 0, 0, 0}};
    /**
     * Slots run parallel to the soundTable rows; a null slot means the row must be loaded before
     * it can start.
     */
    Player[] players = new Player[soundTable.length];
    int currentIndex;
    /**
     * Row of the last player started; it starts at 0, so row 0's slot is checked before anything
     * has played.
     */
    private int playingIndex;


    public SoundManager() {
        for (int i = 0; i < soundTable.length; i++) {
            // Column 2 marks preloading; in this table only row 0 has it set.
            if (soundTable[i][2] == 1)
                loadPlayer(i);
        }
    }

    public void play(int sound) {
        if (!VenusFlyTrap.flags[VenusFlyTrap.FLAG_SOUND])// 无语音
            return;
        // Row found by resource ID; -1 means no row has that ID, and then nothing is stopped or
        // played.
        currentIndex = findIndex(sound);// 找到要播放的手机音乐地址
        if (currentIndex < 0)
            return;
        // 检查当前播放器中优先级不高于此音乐优先级的，全部停用
        for (int i = 0; i < players.length; i++) {
            // Here i is a row, but stop() treats its argument as a resource ID; while IDs equal
            // row numbers this is the same row. With every priority at 0, each row is stopped.
            if (soundTable[i][8] <= soundTable[currentIndex][8])//停止优先级低或者等的音乐，
                stop(i);
        }
        // No row of this table sets column 7, so the else branch is the one taken.
        if (soundTable[currentIndex][7] == 1) // 如果要求播放不允许有相同的，则启动线程停止稍后播放
        {
            new PlayThread(this).start();
        } else {
            // Both branches load and then start; loadPlayer returns at once when the slot is
            // already filled.
            if (soundTable[currentIndex][2] == 1) // 1,预加载
            {
                // A preloaded sound that does not loop was released when it last started, so it
                // is loaded again.
                loadPlayer(currentIndex);
                startPlayer(currentIndex);
            } else// 非预加载
            {
                loadPlayer(currentIndex);
                startPlayer(currentIndex);
            }
        }
    }

    public void stop(int sound) {
        // 由资源ID查找对应音乐（mid）的索引
        int index = findIndex(sound);
        if (index < 0)// 如果播放列表中没有这个的索引，那么就不用继续停止音乐的代码
            return;
        // Only MIDI rows whose player exists and is in the STARTED state are stopped; errors while
        // stopping are ignored.
        stopPlayer(index);
    }

    private void stopPlayer(int index) {
        switch (soundTable[index][4]) {
            case 5:// 类型：MIDI
                if (players[index] != null) {
                    try {
                        if (players[index].getState() == Player.STARTED)// 正在播放
                            players[index].stop();
                    } catch (Exception ex) {
                    }
                }
                break;
            default:
                break;
        }
    }

    void loadPlayer(int index) {
        // An existing player is kept, so repeated plays of a looping row reuse one prefetched
        // player.
        if (players[index] != null)
            return;
        switch (soundTable[index][4]) {
            case 5:// 5  MIDI
                try {
                    // The file name uses the row index, not the resource id, so row 3 loads
                    // "/sounds/3.mid"; the two match only while IDs equal row numbers.
                    players[index] = Manager.createPlayer("/" + "sounds/" + index + ".mid");
                    // Prefetching and registering this listener happen only when creation
                    // succeeded; a failed creation leaves the slot null without any report.
                    if (players[index] != null) {
                        players[index].prefetch();
                        players[index].addPlayerListener(this);
                    }
                } catch (Exception ex) {
                }
                break;
            default:
                break;
        }
    }

    void startPlayer(int index) {
        switch (soundTable[index][4]) {
            case 5:// 类型，MIDI

                if (players[index] != null) {
                    try {
                        // 已有音乐正在播放时不再启动

                        if ((players[playingIndex] != null)
                                && players[playingIndex].getState() == Player.STARTED)

                            break;
                        // Column 5 is a loop count, and 0 is turned into 1, so the sound plays
                        // once; a value of 3 would play it three times.
                        if (soundTable[index][5] == 0)// 循环次数为零，则不循环，值为1
                        {
                            try {
                                players[index].setLoopCount(1);// 循环次数
                            } catch (Exception ex) {
                            }
                            players[index].start();
                            playingIndex = index;
                        } else {
                            try {
                                players[index].setLoopCount(
                                        soundTable[index][5]);// 循环次数为soundTable[index][5]
                            } catch (Exception ex) {
                            }
                            players[index].start();// 开始播放
                            playingIndex = index;
                        }
                        // For example, row 5 has 0 in column 3 and loses its slot after starting,
                        // so its next play creates a new player and playerUpdate closes the old
                        // one when it ends.
                        if (soundTable[index][3] == 0)// 非循环的音乐，播放后释放第index个播放器的引用
                        {
                            players[index] = null;
                        }
                    } catch (Exception ex) {
                    }
                }
                break;
            default:
                break;
        }
    }

    //根据Resource的ID搜索Resource所在页码
    private int findIndex(int id) {
        for (int i = 0; i < soundTable.length; i++) {
            if (soundTable[i][0] == id)
                return i;
        }
        return -1;
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // The player that ended is stopped, and closed when no slot keeps it for the next play.
        if (event.equals("endOfMedia")) {
            try {
                player.stop();
                // A player still held in a slot is kept open for reuse; only players dropped from
                // every slot are closed.
                for (int i = 0; i < players.length; i++) {
                    if (players[i] == player)
                        return;
                }
                player.close();
            } catch (Exception ex) {
            }
        }
    }

}
