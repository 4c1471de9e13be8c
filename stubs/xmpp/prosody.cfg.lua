-- The chat server for this machine: Debian's Prosody, started by stubs/xmpp/start-prosody.sh,
-- which fills in DIR. The app connects to chat.example:5222 with TLS required.
run_as_root = true
daemonize = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "register"; "posix" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = true
authentication = "internal_plain"
data_path = "DIR/data"
pidfile = "DIR/prosody.pid"
log = { info = "DIR/prosody.log"; error = "DIR/prosody.err" }
VirtualHost "chat.example"
    ssl = { key = "DIR/chat.example.key"; certificate = "DIR/chat.example.crt" }
