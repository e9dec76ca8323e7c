/*
 * Holds fixed lookup tables and a set of mutable global settings, all as static fields of one
 * class. The text tables are read by position, so an entry's index is its identity to every
 * caller. Other tables hold int values named as colours, keypad letter groups, key byte codes,
 * preference key strings, and three index-aligned arrays that map an item id to a drawable
 * resource and an icon size. Static field initializers run top to bottom and then the static block
 * runs, which fills the font-derived sizes, the limits and the icon arrays. The alias fields work
 * only because they sit below the arrays whose references they copy.
 */
package work.tables;

import compat.midp.lcdui.Font;
import work.mainmy.R;

/**
 * Every member is static, so callers use the class name directly. No constructor is declared, so
 * Java supplies a public no-argument one, and an instance made with it carries no state of its
 * own.
 */
public final class GameStrings {
   /**
    * Callers read this array by index. Inserting, removing or reordering an entry shifts every
    * later index and changes the text each caller shows, so new entries are only safe at the end.
    * The same escaped text appears at more than one position, so equal text does not mean equal
    * index, and a search by value returns only the first match. The field is not final, so a whole
    * new array can be assigned, but the alias fields below keep the array that was here at class
    * initialization.
    */
   public static String[] menuLabels = new String[]{"\u4e0b\u6ce8", "\u8fd4\u56de", "\u67e5\u770b", "\u4f7f\u7528",
           "\u5176\u5b83\u516c\u4f1a", "\u4e22\u5f03", "\u786e\u5b9a", "\u5b58\u653e", "\u63d0\u53d6", "\u8d2d\u4e70",
           "\u51fa\u552e", "\u516c\u4f1a\u516c\u544a", "\u79c1\u804a", "\u65ad\u4ea4", "\u9ed1\u540d", "\u5b97\u65e8",
           "\u5de5\u8d44", "\u9635\u8425\u58f0\u671b", "\u6307\u5bfc", "\u5378\u4e0b", "\u4ea4\u6613", "\u590d\u5236",
           "\u7ec4\u961f", "\u52a0\u53cb", "\u5c4f\u853d", "\u89e3\u9664", "\u5b66\u4e60", "\u5347\u7ea7",
           "\u7814\u7a76", "\u5efa\u9020", "\u653b\u51fb", "\u4efb\u52a1\u6d3b\u52a8", "\u6cd5\u5b9d", "\u9053\u5177",
           "\u53ec\u5524", "\u6349\u5ba0", "\u9632\u5fa1", "\u81ea\u52a8", "\u9003\u8dd1", "\u95e8\u6d3e",
           "\u7279\u6b8a", "\u5220\u9664", "\u7ade\u62cd", "\u67e5\u770b\u7269\u54c1", "\u67e5\u770b\u5bf9\u65b9",
           "\u6dfb\u52a0", "\u63a8\u8350", "\u9053\u5177", "\u6750\u6599", "\u5b9d\u5b9d", "\u9053\u5177\u5546\u57ce",
           "\u79d1\u6280", "\u4efb\u547d", "\u5f00\u9664", "\u63a5\u6536", "\u62d2\u6536", "\u79cd\u65cf",
           "\u8054\u7cfb", "\u804a\u5929\u4ea4\u6d41", "\u8f85\u52a9", "\u5f92\u5b59", "\u952e", "\u6ee1",
           "\u89d2\u8272\u4fe1\u606f", "\u7985\u8ba9", "\u9057\u5fd8", "\u4e0b\u67b6", "\u516c\u4f1a\u5b9d\u5e93",
           "\u9886\u5730\u4fe1\u606f", "\u5ba0\u7269", "\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3", "\u8ffd\u8e2a",
           "\u8bad\u7ec3", "\u57fa\u7840", "\u4ea4\u6362", "\u5b58\u5165", "\u53d6\u51fa", "\u9635\u8425",
           "\u52a0\u5165\u516c\u4f1a", "\u81ea\u52a8\u5bfb\u8def", "\u4efb\u52a1", "\u5730\u56fe\u5bfb\u8def",
           "\u6e38\u620f\u8bbe\u7f6e", "\u4eba\u6570", "\u641c\u7d22", "\u597d\u53cb", "\u753b\u8d28",
           "\u5207\u6362\u76ee\u6807", "\u4e0a", "\u4e0b", "\u5de6", "\u53f3", "\u7cbe\u826f\u653b\u51fb",
           "\u6cd5\u672f", "\u6280\u80fd", "\u8bbe\u7f6e", "\u6700\u9ad8", "\u6e05\u7a7a", "\u65e0\u6548\u679c",
           "\u672a\u5f00\u542f", "\u9000\u51fa\u516c\u4f1a", "\u5b58\u5165\u7269\u54c1", "\u53d6\u51fa\u7269\u54c1",
           "\u4fe1\u606f", "\u7533\u8bf7\u9886\u53d6", "\u516c\u4f1a\u7ba1\u7406", "\u80cc\u5305\u7269\u54c1",
           "\u89d2\u8272\u5c5e\u6027", "\u6539\u540d", "\u653e\u751f", "\u751f\u6d3b", "\u5750\u9a91", "\u4ea4\u8fd8",
           "\u5bf9\u6bd4", "\u6e05\u9664", "\u793e\u4ea4\u5173\u7cfb", "\u533a\u57df", "\u7279\u6280", "\u6bd4\u6b66",
           "\u6e38\u620f\u653b\u7565", "\u4e34\u65f6", "\u7269\u54c1", "\u6210\u5458", "\u8868\u60c5", "\u659c\u7ebf",
           "\u76f4\u7ebf", "\u6d77\u84dd", "\u4eae\u91d1", "\u9752\u7070", "\u6c99\u9ec4", "\u58a8\u7eff",
           "\u8273\u7ea2", "\u8d26\u53f7\u5145\u503c", "\u6e38\u5ba2\u6ce8\u518c", "\u91d1\u5e01", "\u6728\u6750",
           "\u77f3\u6599", "\u94c1\u77ff", "\u6676\u77ff", "\u9ed1\u706b", "\u5168\u53d6", "\u66f4\u6362",
           "\u53d6\u6d88", "\u8d22\u5bcc", "\u5b8c\u6210", "\u627e\u602a", "\u9057\u5fd8", "\u66f4\u6362\u901a\u9053",
           "\u73a9\u5bb6", "\u63d0\u53d6\u90ae\u4ef6", "\u67e5\u770b\u9644\u4ef6", "\u9000\u56de\u90ae\u4ef6",
           "\u8054\u7cfb\u5bf9\u65b9", "\u5220\u9664\u90ae\u4ef6", "\u53d1\u4ef6\u4eba", "\u6536\u8d39:"};
   /**
    * Indexed the same way as menuLabels. The empty strings are placeholders that keep later
    * positions fixed. Dropping one moves every following entry down by one, so a caller asking for
    * a later index gets its neighbour's text. A few entries are plain ASCII, such as "MP", "HP",
    * "SP" and "ID". Like menuLabels, this field can be reassigned, but its aliases keep the
    * original array.
    */
   public static String[] menuTexts = new String[]{"\u5546\u5e97", "\u62db\u6536\u6210\u5458", "\u94f6\u884c", "\u767b\u5f55",
           "\u80cc\u5305", "", "\u62cd\u5356", "\u5c5e\u6027", "\u8d60\u9001", "\u9009\u62e9", "\u8d4e\u56de",
           "\u52a0\u5165", "\u65e5\u8bb0\u529f\u80fd", "\u4e16\u754c", "\u529f\u80fd", "\u9891\u9053",
           "[\u70b9\u51fb]", "\u5468\u56f4\u89d2\u8272", "NPC\u5217\u8868", "\u519c\u5e84", "\u88ab\u52a8",
           "\u6027\u522b", "\u52a0\u4e3a\u597d\u53cb", "\u52a0\u5165\u9ed1\u540d", "\u5c55\u5f00", "\u6536\u8d77",
           "\u9053\u5177\u4f7f\u7528", "\u516c\u4f1a", "\u6bcf\u65e5\u6d3b\u8dc3", "\u6d3b\u52a8", "\u804a\u5929",
           "\u7efc\u5408", "\u79fb\u52a8(\u5de6)", "\u79fb\u52a8(\u53f3)", "\u79fb\u52a8(\u4e0a)",
           "\u79fb\u52a8(\u4e0b)", "\u5207\u6362\u5feb\u6377\u680f", "\u6253\u5750", "\u72b6\u6001",
           "\u4e16\u754c\u5730\u56fe", "\u597d\u53cb\u519c\u5e84", "\u961f\u5458\u540d\u79f0",
           "\u961f\u4f0d\u5217\u8868", "\u65b0\u54c1", "\u79d8\u5b9d", "\u5947\u6750", "\u65f6\u88c5",
           "\u89d2\u8272\u88c5\u5907", "\u6218\u6597\u6280\u80fd", "\u6280\u80fd\u8bf4\u660e", "\u53db\u5e08",
           "\u7269\u54c1\u4fe1\u606f", "\u4f8d\u536b\u5750\u9a91", "\u5bfc\u5e08\u5b66\u5f92",
           "\u641c\u7d22\u533a\u57df", "\u5b66\u827a", "\u6536\u5f92", "\u521b\u5efa", "\u81ea\u52a8", "\u961f\u4f0d",
           "\u751f\u6d3b\u6280\u80fd", "\u8e22\u51fa", "\u63d0\u5347", "\u79bb\u961f", "\u67e5\u770b\u8d21\u732e",
           "\u9886\u53d6\u8d21\u732e", "\u89d2\u8272\u6218\u529b", "\u63a8\u8350\u73a9\u6cd5", "\u9080\u8bf7",
           "\u6d3b\u52a8\u8be6\u60c5", "MP", "HP", "SP", "\u961f\u4f0d\u67e5\u770b", "\u6d3b\u52a8\u7ec6\u5219",
           "\u5916\u4ea4", "\u8d44\u6e90", "\u5ba1\u6838", "\u5386\u53f2", "\u597d\u53cb\u4ec7\u4eba", "\u81ea\u521b",
           "\u704c\u6ce8", "\u5bfc\u51fa", "\u53ef\u63a5\u4efb\u52a1", "\u5df2\u63a5\u4efb\u52a1", "\u89d2\u8272",
           "\u8bad\u7ec3\u6307\u5bfc", "\u8fdb\u5165\u519c\u5e84", "\u516c\u4f1a\u79d8\u672f",
           "\u7cfb\u7edf\u529f\u80fd", "\u5feb\u901f\u793e\u4ea4", "\u67e5\u8be2", "\u516c\u4f1a\u4fe1\u606f",
           "\u4eb2\u5bc6\u5ea6", "\u5730\u70b9", "\u88ab\u6740", "\u590d\u4ec7", "\u5236\u4f5c", "\u91c7\u96c6", "",
           "\u8fdb\u5165", "\u4e00\u53e3\u4ef7", "ID", "\u4efb\u52a1\u8be6\u60c5", "\u516c\u4f1a\u529f\u79f0",
           "\u653e\u5165", "\u529f\u52b3", "\u79f0\u53f7", "\u6388\u4e88", "\u64a4\u9500", "\u65e0", "\u9ed1",
           "\u84dd", "\u9009\u62e9\u73a9\u5bb6", "\u5ba0\u7269", "\u5347\u804c", "\u964d\u804c", "", "\u70b9\u609f",
           "\u6210\u5c31", "\u4e00\u822c", "\u4f18\u8d28", "\u51fa\u4f17", "\u5353\u8d8a", "\u65e0\u6687",
           "\u5b8c\u7f8e", "\u793e\u4ea4", "", "", "\u7533\u8bf7", "\u89c6\u91ce\u8303\u56f4", "5\u683c", "10\u683c",
           "\u5168\u5c4f", "\u6280\u80fd\u4fe1\u606f", "", "", "", "\u4e3b\u52a8\u6280", "\u88ab\u52a8\u6280",
           "\u81ea\u52a8\u5403\u836f", "\u5931\u8d25", "\u5df2\u8017\u5c3d", "\u53d1\u9001",
           "\u63d2\u5165\u8868\u60c5", "\u63d2\u5165\u7269\u54c1", "\u63d2\u5165\u4efb\u52a1", "",
           "<\u70b9\u51fb>\u8f93\u5165\u4fe1\u606f", "\u8f93\u5165\u540d\u79f0", "\u4e3b\u52a8", "", "",
           "\u51b3\u6597", "\u540d\u79f0", "", "\u95e8\u6d3e", "", "", "\u5b8c\u6210\u4efb\u52a1", "\u5f3a\u5316",
           "\u9644\u9b54", "\u9576\u5d4c", "\u5b9d\u77f3", "\u672a\u5b8c", "", "", "", "\u5c0f\u52a9\u624b",
           "\u7cfb\u7edf", "\u767b\u51fa\u6e38\u620f", "\u5934\u76d4", "\u80a9\u7532", "\u8863\u670d", "\u88e4\u5b50",
           "\u978b\u5b50", "\u62ab\u98ce", "\u9970\u54c1", "\u5355\u624b\u5251", "\u5355\u624b\u65a7",
           "\u5355\u624b\u9524", "\u6cd5\u6756", "\u722a", "\u5315\u9996", "\u5f13", "\u5f29", "\u76fe",
           "\u53cc\u624b\u5251", "\u53cc\u624b\u65a7", "\u53cc\u624b\u9524", "\u8ddf\u968f", "\u51fb\u6740",
           "\u5e2e\u8d21", "D\u7ea7", "C\u7ea7", "B\u7ea7", "A\u7ea7", "S\u7ea7", "\u7cfb\u7edf\u516c\u544a",
           "\u6218\u529b", "", "", "", ""};
   /**
    * Six entries with valid indices 0 to 5. Index 4 holds a different string from the other five,
    * which are all "/". An index outside that range throws ArrayIndexOutOfBoundsException instead
    * of returning a default.
    */
   public static String[] pathSuffixes = new String[]{"/", "/", "/", "/", "Wap\u4f4e\u901f", "/"};
   /**
    * The largest table, read by position like the others, with many empty strings holding slots
    * open. Some entries are not display text at all; one is the file suffix ".png". Others embed
    * literal sequences such as "@#", "*0", "*2", "*3", "*9" and "_". Nothing in this class
    * substitutes or strips them, so any meaning they carry comes from the code that reads the
    * string. Several entries start or end with runs of spaces that are part of the value.
    */
   public static String[] notices = new String[]{"http://wap.portal.example",
           "\u961f\u5458\u65e0\u6cd5\u4f7f\u7528\u81ea\u52a8\u627e\u602a\u529f\u80fd",
           "\u8be5\u5730\u533a\u65e0\u6cd5\u4f7f\u7528\u81ea\u52a8\u627e\u602a\u529f\u80fd",
           "\u8be5\u6280\u80fd\u9700\u5728@#\u56de\u5408\u540e\u624d\u80fd\u4f7f\u7528\uff01",
           "\u9601\u4e0b\u6ca1\u6709\u5408\u9002\u7684\u5996\u517d\uff0c\u8981\u4ea4\u8fd8\u4e00\u53ea\u4ed9\u5c06\u5417\uff1f",
           "http://10.0.0.172:80", "*9\u540d\u79f0\uff1a*0",
           "\u53ea\u6709\u961f\u957f\u624d\u80fd\u6267\u884c\u6b64\u64cd\u4f5c\uff01",
           "\u8be5\u6280\u80fd\u9700\u8981\u83b7\u5f97\u6307\u5b9a\u72b6\u6001\u540e\u624d\u80fd\u4f7f\u7528\u3002",
           ".png", "\u5bf9\u4e0d\u8d77\uff0c\u6b64\u7269\u54c1\u4e0d\u80fd\u518d\u62c6\u5206",
           "\u76ee\u6807\u5df2\u6b7b\u4ea1\uff01", "\u4f60\u5df2\u6b7b\u4ea1\uff01",
           "\u6682\u672a\u5f00\u653e\uff0c\u656c\u8bf7\u671f\u5f85!",
           "*0\u6b64\u4e3a\u8d35\u91cd\u7269\u54c1\uff0c\u786e\u5b9a\u8981\u4e22\u5f03\u6b64\u7269\u54c1\u81f3\u4e34\u65f6\u80cc\u5305\u5417\uff1f",
           "\u76ee\u6807\u4e0d\u5728\u6280\u80fd\u8303\u56f4\u4e4b\u5185\uff01",
           "\u8be5\u5730\u56fe\u4e0d\u80fdPK\uff01", "\u8bf7\u60a8\u8f93\u5165\u91d1\u5e01\u6570\u91cf\uff01",
           "\u76ee\u6807\u9009\u62e9\u9519\u8bef\uff01", "\u60a8\u662f\u5426\u786e\u5b9a\u5bfc\u51fa\u771f\u5143",
           "\u5173\u95ed", "\u7b80\u7565", "\u8be6\u7ec6", "\u5168\u56fe", "EXP", "\u6280\u80fd\u70b9", "\u8363\u8a89",
           "\u8f93\u5165\u91d1\u5e01\u6216\u70b9\u5238", "<\u8bf7\u8f93\u5165\u5185\u5bb9>",
           "\u4e0d\u7b26\u5408\u7b49\u7ea7\u9700\u6c42", "\u901a\u8fc7", "\u62d2\u7edd", "\u4fe1\u606f",
           "\u516c\u4f1a\u4fe1\u606f", "\u516c\u544a", "\u516c\u4f1a\u516c\u544a",
           "\u60a8\u6709\u88c5\u5907\u9700\u8981\u8fdb\u884c\u4fee\u7406\uff01",
           "\u5df2\u8ddf\u968f\u961f\u957f\uff01", "", "", "\u81ea\u8eab", "\u76ee\u6807",
           "\u72b6\u6001\u4e0d\u7b26\uff0c\u65e0\u6cd5\u4f7f\u7528\u3002", "\u7269\u54c1",
           "\u8f93\u5165\u540d\u5b57\u6216ID", "\u6280\u80fd\u5c04\u7a0b\u4e0d\u591f\uff01", "",
           "\u5bf9\u4e0d\u8d77\uff0c\u4f60\u8fd8\u6ca1\u6709\u9501\u5b9a\u4ea4\u6613\u7269\u54c1", "", "",
           "\u672a\u89e3\u9501", "\u672a\u89e3\u9501\u7684\u69fd\u65e0\u6cd5\u4f7f\u7528",
           "\u672a\u89e3\u9501\u5929\u8d4b\u69fd\u65e0\u6cd5\u4f7f\u7528", "\u4fdd\u5b58\u8bbe\u7f6e",
           "\u5185\u5bb9\u6682\u65f6\u4e3a\u7a7a",
           "\u662f\u5426\u786e\u5b9a\u8fd8\u539f\u6309\u952e\u8bbe\u7f6e\u5230\u9ed8\u8ba4\u72b6\u6001\uff1f", "", "",
           "", "", "\u9080\u8bf7\u597d\u53cb", "\u9080\u8bf7\u5468\u56f4", "\u6307\u5b9a\u9080\u8bf7",
           "\u9080\u8bf7\u5165\u961f", "\u79bb\u5f00\u961f\u4f0d", "\u641c\u7d22\u73a9\u5bb6", "", "", "", "",
           "\u5175\u5668\u7c7b\u578b\u4e0d\u7b26\uff0c\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\u3002",
           "\u5f53\u524d\u72b6\u6001\u65e0\u6cd5\u4f7f\u7528", "\u4e0d\u8db3\uff01", "\u5408\u6210\u4e2d...",
           "[\u5f00]", "[\u5173]", "\u5df2\u5230\u8fbe\u76ee\u6807\u70b9\uff0c\u81ea\u52a8\u5bfb\u8def\u505c\u6b62",
           "\u81ea\u52a8\u5bfb\u8def\u5df2\u505c\u6b62", "", "", "\u65e0\u6cd5\u5230\u8fbe\u76ee\u6807", "\u6211",
           "\uff1a", "\u5bf9", "\u4f60", "\u52a0\u5165\u7b49\u7ea7", "", "\u67e5\u770b\u7533\u8bf7",
           "\u7533\u9886\u8868", "*9\u540d\u79f0\uff1a", "[100%]", "[75%]", "[50%]", "[25%]", "[0%\u5173\u95ed]", "",
           "", "", "", "", "<\u70b9\u51fb\u9009\u62e9\u7269\u54c1>", "", "", "", "", "", "", "",
           "\u804a\u5929\u6d88\u606f", "\u884c", "\u540d\u5b57", "ID", "\u6309\u952e\u8bbe\u7f6e", "", "", "",
           "\u5750\u6807", "\u65e0\u6cd5\u5230\u8fbe\uff0c\u8bf7\u9009\u62e9\u522b\u5904\uff01", "\u7b49\u7ea7",
           "\u4f4d\u7f6e", "\u9009\u62e9\u597d\u53cb", "\u8f93\u5165ID",
           "\u8bf7\u8f93\u5165\u9700\u8981\u53d1\u9001\u7684\u91d1\u5e01",
           "\u8bf7\u8f93\u5165\u4e00\u4e2a\u5176\u4ed6\u73a9\u5bb6\u7684ID", "", "\u5236\u9020\u6210\u529f\uff01", "",
           "", "", "", "\u8be5\u529f\u80fd\u53ea\u5728\u6ca1\u6709\u961f\u4f0d\u65f6\u6709\u6548\uff01",
           "\u51fb\u6655\u65f6\u65e0\u6cd5\u4f7f\u7528\u6280\u80fd/\u7269\u54c1\uff01",
           "\u9650\u5236\u79fb\u52a8\u65f6\u65e0\u6cd5\u4f7f\u7528\u8be5\u6280\u80fd\uff01",
           "\u6c89\u9ed8\u4e2d\u65e0\u6cd5\u4f7f\u7528\u6280\u80fd/\u7269\u54c1\uff01", "", "", "", "", "", "",
           "\u5f85\u547d", "\u51fa\u6218", "", "", "", "", "",
           "\u865a\u5f31\u72b6\u6001\uff0c\u4e0d\u80fd\u51fa\u6218\uff01", "", "", "",
           "\u8bf7\u8f93\u5165\u4e00\u4e2a\u65b0\u7684\u540d\u5b57\uff1a",
           "\u8f93\u5165\u7684\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a\uff01", "", "",
           "\u662f\u5426\u786e\u8ba4\u89e3\u6563\u961f\u4f0d\uff1f",
           "\u662f\u5426\u786e\u8ba4\u79bb\u5f00\u961f\u4f0d\uff1f", "\u4f60\u786e\u5b9a\u5c06    ",
           "\u4f60\u786e\u5b9a\u63d0\u5347    ", "", "", "", "\u4f60\u786e\u5b9a\u8981\u5220\u9664",
           "\u8fd9\u4f4d\u597d\u53cb\uff1f", "", "", "", "", "", "\u88c5\u5907", "", "", "", "", "\u7b5b\u9009",
           "\u5168\u90e8", "", "", "\u7eff\u88c5", "\u84dd\u88c5", "\u7d2b\u88c5", "\u6a59\u88c5", "", "", "", "", "",
           "", "", "\u8bf7\u60a8\u8f93\u5165\u6709\u6548\u8d2d\u4e70\u6570\u91cf\uff01",
           "\u60a8\u662f\u5426\u786e\u5b9a\u4ee5\uff1a_\u8d77\u62cd\u4ef7\uff1a", "",
           "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u4ef7\u683c\uff01", "\u7269\u54c1\u6dfb\u52a0",
           "\u8bf7\u8f93\u5165\u6570\u91cf", "", "", "", "", "\u6570\u91cf",
           "\u6570\u503c\u4e0d\u5bf9\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165\uff01", "", "", "", "", "", "", "", "", "",
           "\u51c6\u5907\u5207\u6362\u89d2\u8272\u3002\u3002\u3002_*2",
           "\u6b63\u5728\u9000\u51fa\u6e38\u620f\u3002\u3002\u3002_*2", "", "\u89e3\u6563", "", "", "*0\u5417\uff1f",
           "", "", "", "\u7537", "\u5973", "", "", "", "", "", "", "", "", "\u4e3b", "\u5934", "\u80a9", "\u62ab",
           "\u9970", "\u9970", "\u526f", "\u8863", "\u88e4", "\u978b", "\u9970", "\u9970", "", "", "", "", "", "", "",
           "", "", "", "", "", "", "\u5b89\u5168\u9501", "", "\u91d1\u5e01\u8d2d\u4e70*2", "",
           "\u4f60\u786e\u5b9a\u82b1", "\u7528\u6237\u534f\u8bae",
           "\u672a\u540c\u610f\uff0c\u65e0\u6cd5\u6ce8\u518c\uff01", "yhxy",
           "\u4fe1\u606f\u53d1\u9001\u8fc7\u4e8e\u9891\u7e41\uff0c\u8bf7", "\u79d2\u540e\u518d\u8bd5\uff01", "", "",
           "", "", "", "", "", "\u4f60\u8981\u8bad\u5bfc:", "", "", "", "", "", "", "", "", "",
           "\u7985\u8ba9\u4e4b\u540e\u5c06\u5931\u53bb\u516c\u4f1a\u7684\u63a7\u5236\u6743\uff0c\u60a8\u786e\u5b9a\u5c06\u4f1a\u957f\u4e4b\u4f4d\u7985\u8ba9\u7ed9*3    ",
           "\u662f\u5426\u653e\u5f03\u8be5\u4efb\u52a1\uff1f", "\u8bf7\u9009\u62e9\u5956\u52b1\u7269\u54c1",
           "    \u4e3a\u65b0\u7684\u961f\u957f\u5417\uff1f", "    \u5f00\u9664\u51fa\u961f\u4f0d\uff1f", "", "", "",
           "", "", "", "", "", "", "", "", "", "", "", "", "\u9080\u8bf7\u60a8\u52a0\u5165",
           "\u786e\u5b9a\u63a5\u53d7\uff0c\u8fd4\u56de\u62d2\u7edd\uff01",
           "    \u60f3\u4e0e\u672c\u5e2e\u7ed3\u76df\uff0c", "", "", "",
           "\u6b64\u7269\u54c1\u4e0d\u80fd\u62cd\u5356\u6216\u4ea4\u6613\uff01", "", "", "", "", "", "", "", "", "",
           "", "", "", "", "", "", "\u89c2\u770b", "\u9690\u85cf", "\u81ea\u52a8\u9080\u8bf7", "", "", "",
           "\u7248\u672c\u66f4\u65b0", "\u6362\u670d\u52a1\u5668", "\u8d26\u53f7\u6ce8\u518c",
           "\u7f51\u7edc\u914d\u7f6e", "\u4fee\u6539\u5bc6\u7801", "\u5e2e\u52a9\u8bf4\u660e",
           "\u9000\u51fa\u6e38\u620f", "\u6e38\u5ba2\u767b\u5f55",
           "\u6b22\u8fce\u60a8\u767b\u9646\u70c8\u7130OL\uff0c\u8bf7\u9009\u62e9\uff1a", "", "", "", "", "", "", "",
           "", "", "", "", "", "Wap\u9ad8\u901f", "Net\u9ad8\u901f", "", "", "", "", "", "", "",
           "\u5546\u54c1\u5355\u4ef7", "", "",
           "\u60a8\u7684\u7248\u672c\u4e0d\u6b63\u786e\uff0c\u8bf7\u4e0b\u8f7d\u6700\u65b0\u7248\u672c\u3002", "", "",
           "\u60a8\u662f\u5426\u51fa\u552e", "\u8d2d\u4e70\u5546\u54c1", "\u8f93\u5165\u6570\u91cf",
           "\u76ee\u6807\u4e0d\u5728\u5f53\u524d\u5730\u56fe\u5185\uff01",
           "\u8bf7\u8f93\u5165\u5e10\u53f7\u5bc6\u7801", "\u8bf7\u8f93\u5165\u5e10\u53f7,",
           "\u8bf7\u8f93\u5165\u5bc6\u7801,", "\u8bf7\u8f93\u5165\u65b0\u7684\u516c\u544a",
           "\u8bf7\u8f93\u51651~100\u5185\u6b63\u786e\u7b49\u7ea7", "\u8bf7\u8f93\u5165",
           "\u8f93\u5165\u8d26\u53f7\u4e0d\u80fd\u4e3a\u7a7a",
           "\u8f93\u5165\u8d26\u53f7\u542b\u975e\u6cd5\u5b57\u7b26",
           "\u8f93\u5165\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a",
           "\u8f93\u5165\u5bc6\u7801\u542b\u975e\u6cd5\u5b57\u7b26", "", "", "", "", "", "",
           "\u5e10\u53f7\u70b9\u5238", "\u8d26\u53f7\u5145\u503c\u79ef\u5206", "\u70b9\u5238", "VIP", "", "", "",
           "\u51fa\u6218\u5b9d\u5b9d\u65e0\u6cd5\u4ea4\u6613", "",
           "\u60a8\u5df2\u5173\u95ed\u4e86\u51b3\u6597\u529f\u80fd\uff0c\u662f\u5426\u8981\u7acb\u523b\u5f00\u542f\uff1f",
           "", "", "", "",
           "\u60a8\u786e\u5b9a\u8981\u5173\u95ed\u6e38\u620f\uff0c\u8fdb\u5165\u5b98\u7f51\u5417\uff1f",
           "\u9009\u62e9\u670d\u52a1\u5668", "", "", "", "", "", "", "", "\u4f60\u786e\u5b9a\u8981\u51fa\u552e",
           "\u552e\u51fa\u4ef7\u683c", "", "", "", "", "\u53ef\u53d1\u9001\u91d1\u5e01",
           "\u53ef\u53d6\u91d1\u5e01\uff1a", "\u53ef\u5b58\u91d1\u5e01\uff1a",
           "\u8bf7\u8f93\u5165\u91d1\u5e01\u6570\u91cf", "\u60a8\u7684\u961f\u4f0d\u5df2\u6ee1\uff01", "", "",
           "\u5f00\u542f\u5b8c\u5168\u5c4f\u853d\u6a21\u5f0f", "\u663e\u793a\u5df1\u65b9", "\u663e\u793a\u654c\u65b9",
           "\u5173\u95ed\u5b8c\u5168\u5c4f\u853d\u6a21\u5f0f", "\u5c4f\u853d\u4eba\u540d", "\u5c4f\u853d\u4eba\u7269",
           "\u5220\u9664\u89d2\u8272\u540e\uff0c\u6240\u6709\u4fe1\u606f\u65e0\u6cd5\u6062\u590d\uff0c\u4f60\u786e\u5b9a\u5220\u9664\u5f53\u524d\u89d2\u8272\uff1f",
           "\u2605\u4f1a\u957f", "\u663e\u793a\u8bbe\u7f6e", "", "", "", "", "", "", "", "", "", "", "",
           "\u5e2e\u52a9", "\u8054\u7cfb\u5ba2\u670d", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
           "", "", "", "", "", "", "", "", "", "", "", "", "", "\u8ddd\u79bb\u592a\u8fdc\uff01", "", "", "", "", "",
           "", "", "", "", "\u663e\u793a", "", "\u9601\u4e0b\u91d1\u5e01\u4e0d\u8db3\uff01", "", "", "", "", "", "",
           "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "\u5143",
           "\u653e\u5165\u8981\u51fa\u552e\u7684\u7269\u54c1\uff01", "", "", "", "", "", "", "", "", "", "", "", "",
           "", "", "", "", "\u8bf7\u9009\u62e9\u7269\u54c1\uff01", "", "",
           "\u8be5\u88c5\u5907\u5df2\u662f\u6781\u54c1", "", "", "", "", "", "",
           "\u5b9d\u5b9d\u7b49\u7ea7\u81f3\u5c11\u9700\u898120\u7ea7\uff01", "",
           "\u6b64\u5b9d\u5b9d\u5df2\u653e\u5165\u4e3b\u680f\u4e2d",
           "\u8be5\u5b9d\u5b9d\u4e3a\u51fa\u6218\u72b6\u6001\uff0c\u662f\u5426\u786e\u5b9a", "", "", "",
           "\u9009\u62e9\u76ee\u6807\u7c7b\u578b\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u76ee\u6807",
           "\u9003\u8dd1\u6210\u529f!", "\u9003\u8dd1\u5931\u8d25!", "", "",
           "\u7b49\u7ea7\u9ad8\u4e8e5\u7ea7\u7684\u5b9d\u5b9d\u65e0\u6cd5\u51fa\u6218\uff01", "", "", "", "", "", "",
           "", "", "", "\u975e\u6cd5\u5b57\u7b26\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165",
           "\u5bf9\u65b9\u7ec4\u961f\uff0c\u786e\u8ba4\u8981\u7533\u8bf7\u51b3\u6597\u5417\uff1f", "", "", "", "", "",
           "\u5bf9\u65b9\u7ec4\u961f\uff0c\u786e\u8ba4\u8981PK\u5417\uff1f", "\u60a8\u7684 ", " \u5347\u7ea7\u5230 ",
           "", "", "", "", "", "", "", "", "", "", "", "\u8d26\u53f7\u6216\u5bc6\u7801\u8f93\u5165\u6709\u8bef\u3002",
           "", "", "", "", "\u8d26\u53f7\u6ce8\u518c", "", "\u6b64\u7269\u54c1\u65e0\u6cd5\u4e22\u5f03\u3002", "",
           "*0\u4e3a\u8d35\u91cd\u7269\u54c1\uff0c\u662f\u5426\u8981\u653e\u5165\u4ea4\u6613\u680f\uff1f", "",
           "\u81ea\u52a8\u8ddf\u968f\u4e0d\u80fd\u4f7f\u7528\u81ea\u52a8\u5bfb\u8def\uff01",
           "\u8be5\u7269\u54c1\u65e0\u6cd5\u8d60\u9001\uff01",
           "*0\u4e3a\u8d35\u91cd\u54c1\uff0c\u786e\u5b9a\u8981\u8d60\u9001\u5417\uff1f", "", "",
           "\u672c\u5730\u56fe\u4e0d\u53ef\u4ee5\u8fdb\u884c\u961f\u4f0d\u64cd\u4f5c\uff01", "", "", "", "", "", "",
           "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
           "\u76ee\u6807\u4e0d\u5b58\u5728\uff01", "", "", "", "", "", "", "", "", "", "", "", "",
           "\u5df2\u52a0\u9501", "\u5df2\u7ed1\u5b9a",
           "\u5bc6\u7801\u4e0d\u6b63\u786e\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165"};
   /**
    * Seven entries, indices 0 to 6. Each one begins and ends with the same pair of bracket
    * characters around a single inner character, so all seven have the same length of three chars.
    */
   public static String[] factionTags = new String[]{"\u3010\u4e16\u3011", "\u3010\u79c1\u3011", "\u3010\u961f\u3011", "\u3010\u4f1a\u3011",
           "\u3010\u533a\u3011", "\u3010\u76df\u3011", "\u3010\u8425\u3011"};
   /**
    * A short starting at 3. It is not final, so any code can change it at run time.
    */
   public static short tierCount = 3;
   // Multi-tap letter groups for the numeric keys 0-9
   public static final String[] keypadLetters = new String[]{"0", "1", "2AaBbCc", "3DdEeFf", "4GgHhIi", "5JjKkLl", "6MmNnOo", "7PpQqRrSs", "8TtUuVv", "9WwXxYyZz"};
   /**
    * Thirty-six characters: the 26 lowercase letters at indices 0 to 25, then the digits 0 to 9 at
    * indices 26 to 35. For example, charAt(26) is '0' and charAt(35) is '9'. The field is private,
    * so only this class can read it.
    */
   private static String charset = "abcdefghijklmnopqrstuvwxyz0123456789";
   /**
    * Eleven int values, indices 0 to 10. The value at index 8, 15615, is the same number as
    * tintColors[1]. The two arrays are separate objects, so changing an element in one does not
    * change the other.
    */
   public static final int[] colorPalette = new int[]{16777215, 4863243, 16719360, 8716032, 6741756, 16300037, 16776960, 16711935, 15615, 16772812, 7368816};
   /**
    * Two values: 0 at index 0, and at index 1 the same number stored in colorPalette[8].
    */
   public static final int[] tintColors = new int[]{0, 15615};
   /**
    * Forty-six entries. The leading seven are negative, and the run 49 to 57 appears twice in a
    * row before the values climb from 58 to 74, ending in a single -8. Because the array is
    * byte[], any value added must lie in -128 to 127; a larger literal will not compile without a
    * cast that wraps it.
    */
   public static final byte[] keyBytes = new byte[]{-7, -6, -3, -4, -1, -2, -5, 42, 35, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, -8};
   /**
    * Other names callers read the tables above by: the same arrays, not copies.
    */
   public static final String[] actionText = menuTexts, titles = menuTexts, labels = menuTexts;
   /**
    * These finals copy the reference held in menuLabels when this line runs during class
    * initialization. If menuLabels later gets a new array, menuText, buttons and words still point
    * at the old one. A write to an element through any of the names is seen by all of them while
    * they share one array. The line must stay below menuLabels, because an initializer placed
    * above it would read null.
    */
   public static final String[] menuText = menuLabels, buttons = menuLabels, words = menuLabels;
   /**
    * Same sharing as above: messages, itemTexts and texts refer to the array notices held at class
    * initialization. They drift apart from notices only if notices itself is reassigned later.
    */
   public static final String[] itemTexts = notices, messages = notices, texts = notices;
   /**
    * colorPalette is final, so these two names can never point at a different array from it.
    * However, an element written through nameColors changes what colors and colorPalette return at
    * that index.
    */
   public static final int[] colors = colorPalette, nameColors = colorPalette;
   /**
    * keyCodes and typeCodes share the keyBytes array. keyBytes is final, so all three names stay
    * one object, and an element change through any name is visible through the others.
    */
   public static final byte[] keyCodes = keyBytes, typeCodes = keyBytes;
   /**
    * The nine key strings here and below are distinct from one another. They are public and not
    * final, so whatever value a field holds at the moment it is read is the one used; assigning a
    * new string redirects later reads and writes without touching data saved under the old key.
    */
   public static String loginPrefKey = "PET_OL_Login_MY";
   public static String loginSPrefKey = "PET_OL_LoginS_MY";
   public static String registerPrefKey = "PET_OL_Register_MY";
   public static String systemSetPrefKey = "PET_OL_SystemSet_MY";
   public static String netSetPrefKey = "PET_OL_NetSet_MY";
   public static String fengBaoPrefKey = "PET_OL_FengBaoID_MY";
   public static String autoAddPrefKey = "PET_OL_AutoAdd_MY";
   public static String recordPrefKey = "Png_RecordS_MY";
   public static String dataPrefKey = "BAT_SK_DATA_MY";
   /**
    * Seven rows of four ints. Row 0 columns 1, 2 and 3 equal the literals used to start
    * shadowColor, lightColor and borderColor. Those fields are set from literals, not read from
    * this array, so editing row 0 does not change their starting values. The array is private, so
    * only this class can read it.
    */
   private static int[][] colorSchemes = new int[][]{{6316128, 1315860, 16775065, 15640632}, {14793612, 12886645, 16704453, 6176528}, {16555652, 16210758, 16766405, 16739930}, {16732300, 16724580, 16766405, 12714543}, {10000536, 6227253, 16752856, 10420833}, {3750201, 8969001, 10616576, 5282304}, {2244447, 6461692, 13424378, 1987253}};
   /**
    * No initializer here. The static block sets it to 12101504, a value that appears in no row of
    * colorSchemes.
    */
   public static int highlightColor;
   /**
    * Private, and it starts equal to colorSchemes[0][1].
    */
   private static int shadowColor = 1315860;
   /**
    * Private, and it starts equal to colorSchemes[0][2].
    */
   private static int lightColor = 16775065;
   /**
    * Public and mutable, starting equal to colorSchemes[0][3].
    */
   public static int borderColor = 15640632;
   /**
    * offsetX, offsetY and paddingX all start at 0 and are public, so any code can shift them.
    */
   public static int offsetX = 0;
   public static int offsetY = 0;
   public static int paddingX = 0;
   /**
    * Starts at 106 and can be changed by any caller.
    */
   public static int frameHeight = 106;
   /**
    * A blank final, so the static block must assign it exactly once or the class will not compile.
    * It receives the object returned by Font.getDefault().
    */
   public static final Font settings;
   /**
    * Assigned from settings in the static block, so both names refer to one Font object.
    */
   public static final Font font;
   /**
    * A blank final set once in the static block from the font's height, and fixed from then on.
    */
   public static final int defaultWidth;
   /**
    * Starts at the same value as defaultWidth but is not final.
    */
   public static int fontHeight;
   /**
    * Rows of ink of the sample glyph, written by UiHelper.measureText.
    */
   public static int glyphHeight;
   /**
    * Sent first in the connect packet 0x429.
    */
   public static int protocolVersion = 1;
   /**
    * Written by the server (attribute 129).
    */
   public static short statusFlags;
   /**
    * No initializer, so it starts false.
    */
   public static boolean autoTeam;
   /**
    * Left without an initializer and set to 80 in the static block. A field initializer above that
    * block reading it would see 0; none of the shown ones do.
    */
   public static int maxLevel;
   /**
    * Set to 200 in the static block, under the same ordering rule as maxLevel.
    */
   public static int maxPlayers;
   /**
    * Being volatile, a write by one thread is visible to reads in others. A read followed by a
    * write is still two separate steps, not one atomic step.
    */
   public static volatile boolean initialized;
   /**
    * Set to false in the static block, which matches Java's default for a boolean.
    */
   public static boolean debugMode;
   /**
    * itemIds, iconResIds and iconSizes work as one table split across three arrays. Given an item
    * id, the position where it sits in itemIds selects the drawable in iconResIds and the size in
    * iconSizes. Adding or removing an id needs an edit at the same position in all three, or every
    * later lookup pairs an id with the wrong icon.
    */
   public static final int[] itemIds;
   public static final int[] iconResIds;
   /**
    * Each inner array holds two shorts, width then height. One entry is new short[2], so its size
    * reads as 0 by 0. The largest value shown, 960, is well inside the short range of up to 32767.
    */
   public static final short[][] iconSizes;

   static {
      // Assigned here rather than at the declaration. The static block runs after all the field
      // initializers above it, so none of them could have read this value earlier.
      highlightColor = 12101504;
      // The default font is fetched once, and every size below comes from it.
      settings = Font.getDefault();
      // A second name for the same Font object, not a separate font.
      font = settings;
      // The width is taken from the font's height too, so both start equal. defaultWidth is final
      // and fixed for the run, while fontHeight may be reassigned later.
      defaultWidth = settings.getHeight();
      // Starts equal to defaultWidth because both come from the same getHeight() call on the same
      // font. Changing fontHeight later leaves defaultWidth as it was.
      fontHeight = settings.getHeight();
      // maxLevel is set to 80 and maxPlayers to 200. Both are public and mutable afterwards.
      maxLevel = 80;
      maxPlayers = 200;
      // The write happens during class initialization, and Java completes class initialization
      // before any other thread can use this class's static fields.
      initialized = false;
      debugMode = false;
      // The ids are not in ascending order; for example, 1000 comes after 7000034 and 310000 after
      // 5210000. A binary search over this array would miss ids, while a linear scan finds them.
      // The drawable at each position is named p followed by the id at that position, e.g.
      // itemIds[0] = 822 pairs with R.drawable.p822 and a size of 24 by 24.
      itemIds = new int[]{822, 823, 824, 825, 826, 827, 828, 834, 835, 5003, 80002, 80004, 80005, 80010, 80100, 1110000,
              1600000, 1600001, 1600002, 1600003, 1600004, 1600005, 1600006, 1600007, 1600008, 1600009, 1600010,
              1600011, 1600012, 1600013, 1600014, 1600015, 1600016, 1600017, 1600018, 1600019, 1600020, 1600021,
              1600022, 1600023, 1600024, 1600025, 1600026, 1600027, 1600028, 1600029, 1600030, 1600031, 1600032,
              1600033, 1600034, 1600035, 1600036, 1600037, 1600038, 1600039, 1600040, 1600041, 1600042, 1600043,
              1600044, 1600045, 1600046, 1600047, 1600048, 1600049, 1600050, 1600051, 1600052, 1600053, 1600054,
              1600055, 1600056, 1600057, 1600058, 1600059, 1600060, 1600061, 1600062, 1600063, 1600064, 1600065,
              1600066, 1600067, 1600068, 1600069, 1600070, 1600071, 2050000, 2100000, 5010010, 11001000, 11002000,
              19800000, 19803000, 19804000, 19805000, 19806000, 19807000, 19808000, 2240000, 2250000, 5120000,
              5180000, 5190000, 5200000, 5210000, 310000, 320000, 80022, 80023, 80024, 40041, 80025, 10800000,
              10800001, 80101, 40044, 1600086, 1600087, 1600088, 6080000, 6090000, 6110000, 6120000, 7000032, 7000033,
              7000034, 1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 2000, 2001, 2002, 2003, 2004, 2005,
              2006, 2007, 2008, 2009, 3000, 3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3009, 4000, 4001, 4002,
              4003, 4004, 8000, 8001, 8002, 8003, 8004, 8005, 8006, 8007, 8008, 8009, 9999, 10000, 10100, 10200,
              10300, 10400, 10500, 1600089, 40002, 40003, 40005, 40006, 40008, 40010, 40011, 40012, 40021, 40022,
              40024, 40038, 40040, 69999, 70000, 70001, 70002, 70003, 70006, 70008, 70009, 70010, 70011, 70012, 70013,
              70014, 70016, 70019, 70020, 70022, 70023, 70024, 70025, 70026, 70027, 70028, 70029, 70030, 70031, 70032,
              70033, 70034, 70035, 70606, 76262, 79090, 2030000, 4671824, 5520000, 5530000, 5570000, 5580000, 1600090,
              1600091, 1600092, 1600093, 1600095, 1600096, 1600097, 10800002, 10800003};
      // Drawable resources, index-aligned with itemIds
      iconResIds = new int[]{R.drawable.p822, R.drawable.p823, R.drawable.p824, R.drawable.p825, R.drawable.p826,
              R.drawable.p827, R.drawable.p828, R.drawable.p834, R.drawable.p835, R.drawable.p5003, R.drawable.p80002,
              R.drawable.p80004, R.drawable.p80005, R.drawable.p80010, R.drawable.p80100, R.drawable.p1110000,
              R.drawable.p1600000, R.drawable.p1600001, R.drawable.p1600002, R.drawable.p1600003, R.drawable.p1600004,
              R.drawable.p1600005, R.drawable.p1600006, R.drawable.p1600007, R.drawable.p1600008, R.drawable.p1600009,
              R.drawable.p1600010, R.drawable.p1600011, R.drawable.p1600012, R.drawable.p1600013, R.drawable.p1600014,
              R.drawable.p1600015, R.drawable.p1600016, R.drawable.p1600017, R.drawable.p1600018, R.drawable.p1600019,
              R.drawable.p1600020, R.drawable.p1600021, R.drawable.p1600022, R.drawable.p1600023, R.drawable.p1600024,
              R.drawable.p1600025, R.drawable.p1600026, R.drawable.p1600027, R.drawable.p1600028, R.drawable.p1600029,
              R.drawable.p1600030, R.drawable.p1600031, R.drawable.p1600032, R.drawable.p1600033, R.drawable.p1600034,
              R.drawable.p1600035, R.drawable.p1600036, R.drawable.p1600037, R.drawable.p1600038, R.drawable.p1600039,
              R.drawable.p1600040, R.drawable.p1600041, R.drawable.p1600042, R.drawable.p1600043, R.drawable.p1600044,
              R.drawable.p1600045, R.drawable.p1600046, R.drawable.p1600047, R.drawable.p1600048, R.drawable.p1600049,
              R.drawable.p1600050, R.drawable.p1600051, R.drawable.p1600052, R.drawable.p1600053, R.drawable.p1600054,
              R.drawable.p1600055, R.drawable.p1600056, R.drawable.p1600057, R.drawable.p1600058, R.drawable.p1600059,
              R.drawable.p1600060, R.drawable.p1600061, R.drawable.p1600062, R.drawable.p1600063, R.drawable.p1600064,
              R.drawable.p1600065, R.drawable.p1600066, R.drawable.p1600067, R.drawable.p1600068, R.drawable.p1600069,
              R.drawable.p1600070, R.drawable.p1600071, R.drawable.p2050000, R.drawable.p2100000, R.drawable.p5010010,
              R.drawable.p11001000, R.drawable.p11002000, R.drawable.p19800000, R.drawable.p19803000,
              R.drawable.p19804000, R.drawable.p19805000, R.drawable.p19806000, R.drawable.p19807000,
              R.drawable.p19808000, R.drawable.p2240000, R.drawable.p2250000, R.drawable.p5120000,
              R.drawable.p5180000, R.drawable.p5190000, R.drawable.p5200000, R.drawable.p5210000, R.drawable.p310000,
              R.drawable.p320000, R.drawable.p80022, R.drawable.p80023, R.drawable.p80024, R.drawable.p40041,
              R.drawable.p80025, R.drawable.p10800000, R.drawable.p10800001, R.drawable.p80101, R.drawable.p40044,
              R.drawable.p1600086, R.drawable.p1600087, R.drawable.p1600088, R.drawable.p6080000, R.drawable.p6090000,
              R.drawable.p6110000, R.drawable.p6120000, R.drawable.p7000032, R.drawable.p7000033, R.drawable.p7000034,
              R.drawable.p1000, R.drawable.p1001, R.drawable.p1002, R.drawable.p1003, R.drawable.p1004,
              R.drawable.p1005, R.drawable.p1006, R.drawable.p1007, R.drawable.p1008, R.drawable.p1009,
              R.drawable.p2000, R.drawable.p2001, R.drawable.p2002, R.drawable.p2003, R.drawable.p2004,
              R.drawable.p2005, R.drawable.p2006, R.drawable.p2007, R.drawable.p2008, R.drawable.p2009,
              R.drawable.p3000, R.drawable.p3001, R.drawable.p3002, R.drawable.p3003, R.drawable.p3004,
              R.drawable.p3005, R.drawable.p3006, R.drawable.p3007, R.drawable.p3008, R.drawable.p3009,
              R.drawable.p4000, R.drawable.p4001, R.drawable.p4002, R.drawable.p4003, R.drawable.p4004,
              R.drawable.p8000, R.drawable.p8001, R.drawable.p8002, R.drawable.p8003, R.drawable.p8004,
              R.drawable.p8005, R.drawable.p8006, R.drawable.p8007, R.drawable.p8008, R.drawable.p8009,
              R.drawable.p9999, R.drawable.p10000, R.drawable.p10100, R.drawable.p10200, R.drawable.p10300,
              R.drawable.p10400, R.drawable.p10500, R.drawable.p1600089, R.drawable.p40002, R.drawable.p40003,
              R.drawable.p40005, R.drawable.p40006, R.drawable.p40008, R.drawable.p40010, R.drawable.p40011,
              R.drawable.p40012, R.drawable.p40021, R.drawable.p40022, R.drawable.p40024, R.drawable.p40038,
              R.drawable.p40040, R.drawable.p69999, R.drawable.p70000, R.drawable.p70001, R.drawable.p70002,
              R.drawable.p70003, R.drawable.p70006, R.drawable.p70008, R.drawable.p70009, R.drawable.p70010,
              R.drawable.p70011, R.drawable.p70012, R.drawable.p70013, R.drawable.p70014, R.drawable.p70016,
              R.drawable.p70019, R.drawable.p70020, R.drawable.p70022, R.drawable.p70023, R.drawable.p70024,
              R.drawable.p70025, R.drawable.p70026, R.drawable.p70027, R.drawable.p70028, R.drawable.p70029,
              R.drawable.p70030, R.drawable.p70031, R.drawable.p70032, R.drawable.p70033, R.drawable.p70034,
              R.drawable.p70035, R.drawable.p70606, R.drawable.p76262, R.drawable.p79090, R.drawable.p2030000,
              R.drawable.p4671824, R.drawable.p5520000, R.drawable.p5530000, R.drawable.p5570000, R.drawable.p5580000,
              R.drawable.p1600090, R.drawable.p1600091, R.drawable.p1600092, R.drawable.p1600093, R.drawable.p1600095,
              R.drawable.p1600096, R.drawable.p1600097, R.drawable.p10800002, R.drawable.p10800003};
      // Width and height of each icon, index-aligned with itemIds
      iconSizes = new short[][]{{24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24}, {24, 24}, {83, 42}, {41, 21},
              {27, 91}, {45, 72}, {320, 360}, {320, 360}, {84, 93}, {74, 74}, {38, 72}, {120, 195}, {230, 150},
              {225, 87}, {233, 167}, {181, 183}, {116, 141}, {187, 177}, {180, 136}, {223, 243}, {140, 84}, {228, 82},
              {178, 66}, {188, 186}, {64, 22}, {178, 92}, {116, 142}, {152, 171}, {219, 114}, {167, 168}, {131, 90},
              {207, 94}, {153, 157}, {139, 184}, {142, 212}, {144, 148}, {156, 157}, {223, 91}, {201, 147},
              {153, 145}, {221, 186}, {217, 177}, {110, 181}, {134, 68}, {176, 215}, {211, 185}, {227, 161},
              {176, 144}, {184, 148}, {180, 109}, {134, 169}, {169, 150}, {151, 182}, {248, 224}, {191, 188},
              {187, 168}, {132, 138}, {133, 42}, {257, 132}, {62, 65}, {183, 106}, {23, 31}, {139, 94}, {207, 142},
              {189, 221}, {189, 221}, {133, 42}, {39, 19}, {78, 19}, {88, 55}, {117, 50}, {226, 126}, {133, 42},
              {84, 60}, {37, 28}, {117, 50}, {197, 157}, {231, 216}, {131, 81}, {174, 89}, {237, 191}, {183, 159},
              {132, 180}, {93, 92}, {145, 155}, {960, 177}, {67, 23}, {88, 33}, {200, 245}, {200, 245}, {200, 245},
              {200, 245}, {210, 240}, {200, 245}, {200, 245}, {53, 70}, {53, 70}, {24, 36}, {180, 180}, {180, 180},
              {172, 38}, new short[2], {233, 207}, {221, 69}, {119, 58}, {300, 55}, {156, 22}, {90, 90}, {132, 24},
              {255, 255}, {255, 255}, {39, 45}, {800, 480}, {40, 24}, {255, 255}, {255, 200}, {253, 33}, {13, 34},
              {42, 28}, {640, 640}, {181, 124}, {181, 124}, {181, 124}, {50, 106}, {50, 106}, {50, 106}, {50, 106},
              {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106},
              {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106},
              {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {22, 22},
              {22, 22}, {22, 22}, {22, 22}, {22, 22}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106},
              {50, 106}, {50, 106}, {50, 106}, {50, 106}, {50, 106}, {70, 93}, {74, 80}, {66, 86}, {72, 85}, {77, 82},
              {77, 74}, {73, 84}, {355, 355}, {89, 89}, {45, 20}, {89, 89}, {89, 89}, {69, 69}, {271, 105}, {144, 14},
              {88, 14}, {310, 234}, {183, 183}, {69, 69}, {140, 140}, {183, 183}, {35, 35}, {778, 62}, {150, 350},
              {778, 59}, {85, 48}, {237, 52}, {210, 54}, {210, 54}, {210, 54}, {85, 48}, {50, 50}, {62, 62}, {62, 62},
              {210, 54}, {50, 50}, {241, 16}, {241, 16}, {16, 350}, {230, 250}, {42, 62}, {42, 62}, {260, 62},
              {260, 62}, {42, 62}, {42, 62}, {260, 62}, {260, 62}, {63, 63}, {800, 10}, {43, 43}, {24, 6}, {744, 62},
              {180, 6}, {133, 198}, {342, 24}, {209, 158}, {218, 106}, {69, 69}, {120, 31}, {67, 67}, {130, 98},
              {130, 98}, {103, 92}, {99, 105}, {99, 105}, {33, 40}, {255, 255}, {255, 255}};
   }
}
