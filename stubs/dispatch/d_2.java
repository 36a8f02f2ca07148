// Stand-in for a FIT SDK listener interface under its shrunk name d_2; the decoder's listener implements it, no member of it is called.
package dispatch;

public interface d_2 {
}
