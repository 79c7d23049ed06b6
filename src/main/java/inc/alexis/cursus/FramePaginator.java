/*
 * Lays out text as a framed box of chat rows, sizing each row against a width budget measured in
 * per-character units from the ALPHABETWIDTH table. Rows build up in sbl. The first addLine opens
 * the box with a top border, addHeader(String) adds a centred title between border rows, and
 * addLine pads or wraps text to the budget. finalizeAndReturn appends one bottom border and
 * returns the rows as strings. Every row begins with the frame colour, and text rows alternate
 * between the two text colours through currc.
 */
package inc.alexis.cursus;

import java.util.ArrayList;

import org.bukkit.ChatColor;

public class FramePaginator {
    
    // Chat widths of characters that differ from the default width of 3
    public enum ALPHABETWIDTH {
        f(2.5),
        i(1),
        k(2.5),
        l(1.5),
        t(2),
        I(2),
        DIF("|",1),
        space(" ",2),
        exc("!",1),
        quot("\"",2.5),
        apo("'",1.5),
        rbl("(",2.5),
        rbr(")",2.5),
        sbl("[",2),
        sbr("]",2),
        brl("{",2.5),
        brr("}",2.5),
        anl("<",2.5),
        anr(">",2.5),
        DOT(".",1),
        COM(",",1),
        COL(":",1),
        SCO(";",1),
        TIL("~",3.5),
        AST("*",2.5),
        GRA("`",3.5);

        private final double width;
        private String rep = null;

        private ALPHABETWIDTH(double w){width=w;}
        /**
         * Constants whose names cannot be the character itself carry it in rep, and toString
         * returns rep so that lookups by character find them.
         */
        private ALPHABETWIDTH(String rep, double w){
            width=w;
            this.rep=rep;
        }

        @Override
        public String toString(){
            if(rep != null) return rep;
            else return super.toString();
        }

        /**
         * The string is matched as a whole against each constant's toString, so only a single
         * listed character gets its table width; the empty string is 0, and any other string,
         * multi-character ones included, is 3.
         */
        public static double getWidth(String s){
            ALPHABETWIDTH t;
            if((t=objectFromCharstring(s)) != null) return t.width;
            else if(s.equalsIgnoreCase("")) return 0.0;
            else return 3.0;
        }

        public static ALPHABETWIDTH objectFromCharstring(String s){
            for(ALPHABETWIDTH ao : ALPHABETWIDTH.values()){
                if(ao.toString().equals(s)){
                    return ao;
                }
            }
            return null;
        }
    }
    
    
    private ArrayList<StringBuilder> sbl = new ArrayList<>();
    /**
     * Total row width in table units; the constructors keep the default of 110 unless given at
     * least 13, while setWidth applies no minimum.
     */
    int iwidth = 110;
    String          leftchar = "|",
                    rightchar = "|",
                    topchar = "-",
                    bottomchar = "_";
    /**
     * 1 selects c1 and 2 selects c2 for the next text row; it flips after each title and after
     * each complete added line.
     */
    private int     currc = 1;
    /**
     * started makes the top border appear once, and closed makes finalizeAndReturn append the
     * footer only once.
     */
    private boolean started = false,
                    closed = false;
    ChatColor       c1 = ChatColor.WHITE,
                    cf = ChatColor.WHITE,
                    c2 = ChatColor.WHITE;

    public FramePaginator() {}
    /**
     * Across the constructors, a null colour or border string keeps its default, and a width below
     * 13 keeps 110.
     */
    public FramePaginator(int iw) {
        if (iw >= 13) iwidth = iw;
    }
    public FramePaginator(ChatColor cf, ChatColor c1, ChatColor c2) {
        if (cf != null) this.cf = cf;
        if (c1 != null) this.c1 = c1;
        if (c2 != null) this.c2 = c2;
    }
    public FramePaginator(ChatColor cf, ChatColor c1, ChatColor c2, int iw) {
        if (cf != null) this.cf = cf;
        if (c1 != null) this.c1 = c1;
        if (c2 != null) this.c2 = c2;
        if (iw >= 13) iwidth = iw;
    }
    public FramePaginator(String lrchar, String udchar, ChatColor cf, ChatColor c1, ChatColor c2) {
        if (cf != null) this.cf = cf;
        if (c1 != null) this.c1 = c1;
        if (c2 != null) this.c2 = c2;
        if (lrchar != null) {
            leftchar = lrchar;
            rightchar = lrchar;
        }
        if (udchar != null) {
            topchar = udchar;
            bottomchar = udchar;
        }
    }
    public FramePaginator(String lrchar, String udchar, ChatColor cf, ChatColor c1, ChatColor c2, int iw) {
        if (cf != null) this.cf = cf;
        if (c1 != null) this.c1 = c1;
        if (c2 != null) this.c2 = c2;
        if (lrchar != null) {
            leftchar = lrchar;
            rightchar = lrchar;
        }
        if (udchar != null) {
            topchar = udchar;
            bottomchar = udchar;
        }
        if (iw >= 13) iwidth = iw;
    }
    public FramePaginator(String lrchar, String upchar, String downchar, ChatColor cf, ChatColor c1, ChatColor c2) {
        if (cf != null) this.cf = cf;
        if (c1 != null) this.c1 = c1;
        if (c2 != null) this.c2 = c2;
        if (lrchar != null) {
            leftchar = lrchar;
            rightchar = lrchar;
        }
        if (upchar != null) topchar = upchar;
        if (downchar != null) bottomchar = downchar;
    }
    public FramePaginator(String lrchar, String upchar, String downchar, ChatColor cf, ChatColor c1, ChatColor c2, int iw) {
        if (cf != null) this.cf = cf;
        if (c1 != null) this.c1 = c1;
        if (c2 != null) this.c2 = c2;
        if (lrchar != null) {
            leftchar = lrchar;
            rightchar = lrchar;
        }
        if (upchar != null) topchar = upchar;
        if (downchar != null) bottomchar = downchar;
        if (iw >= 13) iwidth = iw;
    }
    public FramePaginator(String leftchar, String rightchar, String upchar, String downchar, ChatColor cf, ChatColor c1, ChatColor c2) {
        if (cf != null) this.cf = cf;
        if (c1 != null) this.c1 = c1;
        if (c2 != null) this.c2 = c2;
        if (leftchar != null) this.leftchar = leftchar;
        if (rightchar != null) this.rightchar = rightchar;
        if (upchar != null) topchar = upchar;
        if (downchar != null) bottomchar = downchar;
    }
    public FramePaginator(String leftchar, String rightchar, String upchar, String downchar, ChatColor cf, ChatColor c1, ChatColor c2, int iw) {
        if (cf != null) this.cf = cf;
        if (c1 != null) this.c1 = c1;
        if (c2 != null) this.c2 = c2;
        if (leftchar != null) this.leftchar = leftchar;
        if (rightchar != null) this.rightchar = rightchar;
        if (upchar != null) topchar = upchar;
        if (downchar != null) bottomchar = downchar;
        if (iw >= 13) iwidth = iw;
    }
    
    public int getWidth() {
        return iwidth;
    }
    public void setWidth(int iwidth) {
        this.iwidth = iwidth;
    }
    
    public String getLeftchar() {
        return leftchar;
    }
    public void setLeftchar(String leftchar) {
        this.leftchar = leftchar;
    }
    
    public String getRightchar() {
        return rightchar;
    }
    public void setRightchar(String rightchar) {
        this.rightchar = rightchar;
    }
    
    public String getTopchar() {
        return topchar;
    }
    public void setTopchar(String topchar) {
        this.topchar = topchar;
    }
    
    public String getBottomchar() {
        return bottomchar;
    }
    public void setBottomchar(String bottomchar) {
        this.bottomchar = bottomchar;
    }
    
    public ChatColor getTextColor1() {
        return c1;
    }
    public void setTextColor1(ChatColor c1) {
        this.c1 = c1;
    }
    
    public ChatColor getFrameColor() {
        return cf;
    }
    public void setFrameColor(ChatColor cf) {
        this.cf = cf;
    }
    
    public ChatColor getTextColor2() {
        return c2;
    }
    public void setTextColor2(ChatColor c2) {
        this.c2 = c2;
    }
    
    public void addFooter() {
        // One bottomchar width is reserved because the loop still appends when the budget is
        // exactly 0: with defaults, 110 − 1 − 1 − 3 = 105, the loop runs for 105, 102 and so on
        // down to 0, which is 36 times, and 36 underscores at 3 plus two bars at 1 make 110.
        int ciwidth = iwidth - getIwidth(leftchar) - getIwidth(rightchar) - getIwidth(bottomchar);
        StringBuilder sb = new StringBuilder();
        sb.append(cf).append(leftchar);
        while (ciwidth >= 0) {
            sb.append(bottomchar);
            // A multi-character bottomchar is looked up whole here, so each step subtracts 3
            // rather than its summed width.
            ciwidth -= ALPHABETWIDTH.getWidth(bottomchar);
        }
        sb.append(rightchar);
        sbl.add(sb);
    }
    
    /**
     * Sums the table widths per character and rounds, so "fit" is 2.5 + 1 + 2 = 5.5 and becomes 6,
     * while the empty string measures 0.
     */
    private int getIwidth(String s) {
        if (s.length() > 1) {
            double wwidth = 0.0;
            for (String wc : s.split("")) wwidth += ALPHABETWIDTH.getWidth(wc);
            return (int) Math.round(wwidth);
        } else {
            return (int) Math.round(ALPHABETWIDTH.getWidth(s));
        }
    }
    
    public void addHeader() {
        int ciwidth = iwidth - getIwidth(leftchar) - getIwidth(rightchar) - getIwidth(topchar);
        StringBuilder sb = new StringBuilder();
        sb.append(cf).append(leftchar);
        while (ciwidth >= 0) {
            sb.append(topchar);
            ciwidth -= ALPHABETWIDTH.getWidth(topchar);
        }
        sb.append(rightchar);
        sbl.add(sb);
    }
    private void startFrame() {
        addHeader();
        started = true;
    }

    public void addLine(String line) {
        addLine(line, true);
    }
    
    /**
     * A title at the very start stands in place of the top border; a later one first closes the
     * previous section with a border row, unless only one row exists so far.
     */
    public void addHeader(String line) {
        if (!started) {
            started  = true;
        } else {
            if (sbl.size() > 1) {
                addHeader();
            }
        }
        // The 1 reserves the single filler written after the left border on every text row.
        int ciwidth = iwidth - getIwidth(leftchar) - getIwidth(rightchar) - 1;
        int div,mod,i,liwidth = getIwidth(line);
        StringBuilder sb = new StringBuilder();
        sb.append(cf).append(leftchar).append(currc == 1 ? c1 : c2).append("¸");
        // An over-wide title is cut to ciwidth characters, which counts characters rather than
        // width units, and its spaces are kept as they are.
        if (getIwidth(line) > ciwidth) {
            line = line.substring(0, Math.min(line.length(), ciwidth));
            sb.append(line);
        } else if (getIwidth(line) == ciwidth) {
            sb.append(line);
        } else {
            // The slack is split with the odd unit on the right: with defaults ciwidth is 107,
            // "Menu" measures 12, which leaves 95, so 47 fillers go left and 48 go right.
            div = (ciwidth-liwidth)/2;
            mod = (ciwidth-liwidth)%2;
            for (i = 0; i < div; i++) sb.append("¸");
            sb.append(line);
            if (mod > 0) div++;
            for (i = 0; i < div; i++) sb.append("¸");
        }
        sb.append(cf).append(rightchar);
        sbl.add(sb);
        currc = currc == 1 ? 2 : 1;
        addHeader();
    }

    private void addLine(String line, boolean changecolor) {
        if (!started) startFrame();
        int ciwidth = iwidth - getIwidth(leftchar) - getIwidth(rightchar) - 1;
        StringBuilder sb = new StringBuilder();
        sb.append(cf).append(leftchar).append(currc == 1 ? c1 : c2).append("¸");
        // Spaces are written as two fillers each, while the width check still measures the
        // original line, where a space counts 2.
        if (getIwidth(line) == ciwidth) {
            sb.append(line.replace(" ","¸¸"));
            ciwidth = 0;
            sb.append(cf).append(rightchar);
            sbl.add(sb);
            if (changecolor) {
                currc = currc == 1 ? 2 : 1;
            }
        } else if (getIwidth(line) < ciwidth) {
            sb.append(line.replace(" ","¸¸"));
            ciwidth = ciwidth-getIwidth(line);
            // Padding counts each filler as one unit of the remaining budget.
            while (ciwidth > 0) {
                sb.append("¸");
                ciwidth -= 1;
            }
            sb.append(cf).append(rightchar);
            sbl.add(sb);
            if (changecolor) {
                currc = currc == 1 ? 2 : 1;
            }
        } else {
            // When the line is too wide, it breaks at the last space that lets the start fit, and
            // the space is dropped. With no usable space, it cuts after the most characters that fit.
            int lasti = getLastSpace(line, ciwidth), skip = 1;
            // Without a usable space, lasti counts up to the first prefix that no longer fits, so
            // it ends as the number of characters that fit; skip becomes 0 so that no character is
            // dropped.
            if (lasti <= 0) for (lasti = skip = 0; getIwidth(line.substring(0, lasti+1)) <= ciwidth; lasti++);
            String nextline = line.substring(lasti+skip);
            line = line.substring(0, lasti);
            sb.append(line.replace(" ","¸¸"));
            ciwidth = ciwidth-getIwidth(line);
            while (ciwidth > 0) {
                sb.append("¸");
                ciwidth -= 1;
            }
            sb.append(cf).append(rightchar);
            sbl.add(sb);
            // The remainder goes through the same fit, pad or wrap steps with colour changes off,
            // so every continuation row keeps this line's colour, and the colour flips once after
            // the whole line.
            addLine(nextline,false);
            if (changecolor) {
                currc = currc == 1 ? 2 : 1;
            }
        }
    }

    /**
     * With no line or title added, the result is just the footer row, and a repeated call appends
     * no second footer.
     */
    public String[] finalizeAndReturn() {
        if (!closed) { 
            addFooter();
            closed=true;
        }
        
        String[] fsa = new String[sbl.size()];
        for (int i=0;i<sbl.size();i++) {
            fsa[i]=sbl.get(i).toString();
        }
        return fsa;
    }

    /**
     * Cuts the string at its last space again and again until what remains fits ciw, then returns
     * that space's index. It returns length − 1 if the string already fits, and 0 or −1 when the
     * cut reaches a leading space or runs out of spaces.
     */
    private int getLastSpace(String s, int ciw) {
        StringBuilder sb = new StringBuilder(s);
        int lasti = sb.length()-1;
        while (getIwidth(sb.toString()) > ciw) {
            lasti = sb.lastIndexOf(" ");
            if (lasti <= 0) return lasti;
            sb = sb.delete(lasti, sb.length());
        }
        return lasti;
    }
}
