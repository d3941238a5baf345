package ir.calrato.omidiptv.data.vod;

public final class R {
  private R() {}
}
