// Runs at document start on the panel's pages (and in the demo page). It talks to the app through the
// `rt16app` object: "ready:<token>" once the page is up, "bar:<token>:<colour>" with the page's bar
// colour, "signed-out" on a sign-in page; a {"type":"files"} reply fills the add form's file input.
(function () {
  var app = window.rt16app;
  if (!app || window.rt16page) return;
  window.rt16page = true;
  var token = Math.random().toString(36).slice(2) + Date.now().toString(36);

  function colour() {
    var meta = document.querySelector('meta[name="theme-color"]');
    if (meta && meta.content) return meta.content.trim();
    return getComputedStyle(document.body || document.documentElement).backgroundColor;
  }

  function start() {
    var style = document.createElement('style');
    style.textContent = 'body{padding-bottom:var(--rt16-inset-b,0px)}';
    document.head.appendChild(style);
    if (document.querySelector('input[type="password"]')) {
      app.postMessage('signed-out');
      return;
    }
    app.postMessage('ready:' + token);
    app.postMessage('bar:' + token + ':' + colour());
  }

  app.onmessage = function (event) {
    var msg;
    try { msg = JSON.parse(event.data); } catch (e) { return; }
    var input = document.querySelector('input[type="file"]');
    if (!msg || msg.type !== 'files' || !input || !window.DataTransfer) return;
    var list = new DataTransfer();
    (msg.files || []).forEach(function (f) {
      var raw = atob(f.data), bytes = new Uint8Array(raw.length);
      for (var i = 0; i < raw.length; i++) bytes[i] = raw.charCodeAt(i);
      list.items.add(new File([bytes], f.name, { type: 'application/x-bittorrent' }));
    });
    input.files = list.files;
    input.dispatchEvent(new Event('change', { bubbles: true }));
  };

  if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', start);
  else start();
})();
