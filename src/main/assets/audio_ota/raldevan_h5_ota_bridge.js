// Injected into the audio pages at start, commit and finish of each load: a page-side wrapper of
// the AudioNative OTA calls. It installs itself once per page.
(function () {
  if (window.__raldevanH5OtaBridge) return;
  var listeners = [];
  function nativeBridge() { return window.AudioNative || null; }
  window.__raldevanH5OtaBridge = {
    available: function () {
      var n = nativeBridge();
      return !!(n && n.startOtaInline);
    },
    start: function (params) {
      var n = nativeBridge();
      if (!n || !n.startOtaInline) return false;
      n.startOtaInline(JSON.stringify(params || {}));
      return true;
    },
    cancel: function () {
      var n = nativeBridge();
      if (n && n.cancelOtaInline) n.cancelOtaInline();
    },
    onEvent: function (fn) {
      if (typeof fn === 'function') listeners.push(fn);
    }
  };
  window.addEventListener('raldevan-ota-event', function (e) {
    listeners.forEach(function (fn) { try { fn(e.detail); } catch (err) {} });
  });
})();
